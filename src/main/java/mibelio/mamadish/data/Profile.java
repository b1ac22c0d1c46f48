/*
 * Immutable user profile record. Values come only through its constructors; fields not passed keep
 * their defaults, for example sex "0" and age "20". The full constructor's order is the one
 * `Preferences.getProfile` relies on.
 */
package mibelio.mamadish.data;

public class Profile {
    private String name = "(*_*)";
    private String profileID = "";
    private String sex = "0";
    private String age = "20";
    private String place = "";
    private String profile = "";
    private String id;


    public Profile() {}

    /**
     * Only the id is set; every other field keeps its default.
     */
    public Profile(String id) {
        this.id = id;
    }

    public Profile(String id, String name, String profileID, String sex, String age, String place, String profile) {
        this.id = id;
        this.name = name;
        this.profileID = profileID;
        this.sex = sex;
        this.age = age;
        this.place = place;
        this.profile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileID() {
        return profileID;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPlace() {
        return place;
    }

    public String getProfile() {
        return profile;
    }
}
