package com.fenrenix.yoko.tools;

public class InfoValidate {
    /**
     * A mainland mobile number: 11 digits, the first one 1.
     */
    public static boolean isPhoneValid(String phone) {
        return phone.matches("1\\d{10}");
    }
}
