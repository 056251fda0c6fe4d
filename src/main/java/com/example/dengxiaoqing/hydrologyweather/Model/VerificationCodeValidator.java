package com.example.dengxiaoqing.hydrologyweather.Model;

import android.text.TextUtils;

/**
 * 验证码验证工具类，用于验证验证码是否合法
 */
public class VerificationCodeValidator {
    
    /**
     * 验证验证码是否合法
     * @param enteredCode 用户输入的验证码
     * @return true 如果验证码合法，否则返回false
     */
    public static boolean isValid(String enteredCode) {
        // 检查验证码是否为空
        if (isCodeEmpty(enteredCode)) {
            // This must run first. TextUtils.isEmpty accepts null, while matches below would throw
            // on null.
            return false;
        }
        
        // 检查验证码是否为数字
        if (!isNumeric(enteredCode)) {
            return false;
        }
        
        // 检查验证码长度是否为6位
        return isSixDigits(enteredCode);
    }
    
    /**
     * 检查验证码是否为空
     * @param code 要检查的验证码
     * @return true 如果验证码为空，否则false
     */
    private static boolean isCodeEmpty(String code) {
        return TextUtils.isEmpty(code);
    }
    
    /**
     * 检查验证码是否全部为数字
     * @param code 要检查的验证码
     * @return true 如果验证码全为数字，否则false
     */
    private static boolean isNumeric(String code) {
        // The * also matches "", so this check alone does not reject empty input. Only ASCII 0 to
        // 9 pass, so full-width digits fail.
        return code.matches("^[0-9]*$");
    }
    
    /**
     * 检查验证码是否为6位数字
     * @param code 要检查的验证码
     * @return true 如果验证码为6位数字，否则false
     */
    private static boolean isSixDigits(String code) {
        return code.length() == 6;
    }
    
    /**
     * 获取验证结果信息
     * @param enteredCode 用户输入的验证码
     * @return 验证结果信息，如果合法则返回null
     */
    public static String validateWithMessage(String enteredCode) {
        // 如果验证码为空，返回相应提示信息
        if (isCodeEmpty(enteredCode)) {
            return "验证码不能为空";
        }
        
        // 如果验证码不是数字，返回相应提示信息
        if (!isNumeric(enteredCode)) {
            // The order of checks decides the message. For example, "12ab" gets the digits
            // message, not the length one.
            return "验证码必须为数字";
        }
        
        // 检查验证码长度是否为6位
        if (!isSixDigits(enteredCode)) {
            return "验证码必须为6位数";
        }
        
        // 验证码合法，返回null
        return null;
    }
}
