/*
 * Checks whether a phone number is a valid mobile number for a numeric country calling code, using
 * libphonenumber's shared PhoneNumberUtil. The calling code is mapped to a region, and the number
 * is parsed within that region before its validity and type are checked.
 */
package com.altavio.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumUtils {

    private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public static boolean isValidMobilePhone(String phoneNumber, String countryCode) {
        if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(countryCode)) {
            return false;
        }

        // countryCode must be all digits, for example "86", which maps to region "CN";
        // Integer.parseInt throws otherwise.
        int code = Integer.parseInt(countryCode);
        String region = phoneNumberUtil.getRegionCodeForCountryCode(code);
        Phonenumber.PhoneNumber number = null;
        try {
            number = phoneNumberUtil.parse(phoneNumber, region);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        boolean validNumber = number != null && phoneNumberUtil.isValidNumber(number);
        // FIXED_LINE_OR_MOBILE is also accepted, because some regions' numbering can't tell the
        // two apart. A number that failed to parse stays null and yields false.
        boolean mobileNumber = number != null && (PhoneNumberUtil.PhoneNumberType.MOBILE == phoneNumberUtil.getNumberType(number) ||
                PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == phoneNumberUtil.getNumberType(number));
        return validNumber && mobileNumber;
    }
}
