/*
 * Holds one nutrient element of a meal. The constructor sets its name and its minimum and maximum
 * bounds; the entered amount (`value`), `completion` and an optional `foodName` are set
 * afterwards.
 */
package mibelio.mamadish.data;

public class Food {
    public String elementName = "";
    public String foodName = "";
    public double minValue;
    public double maxValue;
    public double value;
    public double completion;

    /**
     * Public no-argument constructor, which Firebase's `getValue(Class)` needs to rebuild `Food`
     * entries nested in a stored `Repas`.
     */
    public Food() {
    }

    public Food(String elementName, double minValue, double maxValue) {
        this.elementName = elementName;
        this.minValue = minValue;
        this.maxValue = maxValue;

    }

    public String getElementName() {
        return elementName;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getCompletion() {
        return completion;
    }

    public void setCompletion(double completion) {
        this.completion = completion;
    }
}
