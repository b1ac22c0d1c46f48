/*
 * One meal record: the selected age and type, the time it was created, its list of `Food`
 * elements, and a name, an image id and a user id. `FoodFragment` writes it to Firebase and reads
 * it back.
 */
package mibelio.mamadish.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Repas {
    public Date date;
    public String age;
    public String type;
    public List<Food> elementList = new ArrayList<>();
    public String foodName = "";
    public String foodPicture = "";
    public String userID = "";
    public String id;


    public Repas() {
    }

    public Repas(String age, String type) {
        this.age = age;
        this.type = type;
        // Firebase rebuilds this object through the no-argument constructor, so a loaded meal's
        // date comes from the stored data, not from this line.
        this.date = new Date(); // Le constructeur sans argument représente la date actuelle
    }

    public void addElement(Food element) {
        elementList.add(element);
    }

    /**
     * `addAll` copies the references, so the same `Food` objects are shared with the caller's
     * list.
     */
    public void addElement(List<Food> elementList) {
        this.elementList.addAll(elementList);
    }

    public Date getDate() {
        return this.date;
    }

    public String getAge() {
        return this.age;
    }

    public List<Food> getElements() {
        return this.elementList;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Keeps the elements that have a positive value or a non-empty food name. For example, value 0
     * with name "" is dropped, while value 0 with name "rice" or value 12 with no name is kept.
     * The original order is preserved.
     */
    public List<Food> getUsedFood() {
        List<Food> usedList = new ArrayList<>();
        for (Food food : elementList) {
            if(food.getValue() > 0 || ((food.foodName != null) && !food.foodName.isEmpty())) {
                usedList.add(food);
            }
        }
        return usedList;
    }
}
