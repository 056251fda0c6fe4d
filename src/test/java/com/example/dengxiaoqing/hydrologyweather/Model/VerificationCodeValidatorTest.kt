/*
 * Checks VerificationCodeValidator's two forms. isValid is expected to accept exactly six digits.
 * validateWithMessage is expected to give null for a good code, or else the message of the first
 * check that fails.
 */
package com.example.dengxiaoqing.hydrologyweather.Model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerificationCodeValidatorTest {

    @Test
    fun checksInOrder() {
        assertTrue(VerificationCodeValidator.isValid("123456"))
        assertNull(VerificationCodeValidator.validateWithMessage("123456"))
        // The full-width digits must be refused, so the digit check takes ASCII 0 to 9 only. Null,
        // empty, five and seven digits cover the other checks.
        for (code in listOf(null, "", "12345a", "１２３４５６", "12345", "1234567")) {
            assertFalse(VerificationCodeValidator.isValid(code))
        }
        assertEquals("验证码不能为空", VerificationCodeValidator.validateWithMessage(null))
        // 12a is both non-digit and too short yet gets the digits message, so digits are checked
        // before length.
        assertEquals("验证码必须为数字", VerificationCodeValidator.validateWithMessage("12a"))
        assertEquals("验证码必须为6位数", VerificationCodeValidator.validateWithMessage("1234567"))
    }
}
