/*
 * Item of type CONTACT that adds a telephone, a mobile number and an email to the common item
 * fields.
 */
package fr.zenberel.modules.common.model.item;

public class Contact extends BaseItem {
    private String telephone;
    private String mobile;
    private String email;

    public String getTelephone() {
        return telephone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
