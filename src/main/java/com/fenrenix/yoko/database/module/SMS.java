/*
 * Realm model for one text message, keyed by tag, with required body, date and address; the copy
 * constructor builds a standalone copy of any SMS through its getters.
 */
package com.fenrenix.yoko.database.module;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class SMS extends RealmObject {


    /**
     * Fields are package-private, so code in the same package can bypass the getters; tag is the
     * primary key and must differ between stored messages.
     */
    @PrimaryKey
    String tag;
    @Required
    String body;
    @Required
    Long date;
    @Required
    String address;

    public SMS() {

    }

    public SMS(SMS sms) {
        this.tag = sms.getTag();
        this.body = sms.getBody();
        this.date = sms.getDate();
        this.address = sms.getAddress();

    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
