package com.fenrotix.framework;

/**
 * Gson model for one entry of FetchUserDetails' "Timezonelist". Field names match the JSON keys
 * exactly: "Id" is what SaveUserDetails sends back, "Value" is what the spinner shows.
 */
public class Timezone {

    private String Id;
    private String Value;

    public String getId() {
        return Id;
    }

    public String getValue() {
        return Value;
    }
}
