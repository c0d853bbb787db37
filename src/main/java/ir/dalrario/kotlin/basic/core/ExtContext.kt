package ir.dalrario.kotlin.basic.core

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/**
 * شماره رنگ را دریافت و مقدار رنگ را برمی گرداند
 *
 * @param colorRes شماره رنگ
 * @return مقدار رنگ
 */
@ColorInt
fun Context.getColorRes(@ColorRes colorRes: Int) : Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * شماره فونت را دریافت و فونت را برمی گرداند
 *
 * @param fontRes شماره فونت
 * @return شئ فونت یا در صورتی که فونت بارگذاری نشود مقدار Null
 */
fun Context.getFont(@FontRes fontRes: Int): Typeface? {
    return ResourcesCompat.getFont(this, fontRes)
}

/**
 * بررسی می کند دسترسی های داده شده اعطا شده اند یا خیر
 *
 * @param permissions دسترسی/دسترسی های مورد نظر
 * @return نتیجه بررسی: در صورتی که دسترسی داده شده باشد true در غیر اینصورت false
 */
fun Context.isGrantedPermission(vararg permissions: String) : Boolean {
    // Stops at the first permission not granted. With no permissions passed, the result is true.
    for (permission in permissions) {
        val isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        if (!isGranted) return false
    }
    return true
}

/**
 * manage to show a [Toast] by receiving a string resource id as restId parameter
 *
 * @param restId the string resource should appear on the screen by using a [Toast]
 */
fun Context.showToast(@StringRes restId: Int){
    Toast.makeText(this, restId, Toast.LENGTH_SHORT).show()
}

/**
 * manage to show a [Toast] by receiving a [String] message as message parameter
 *
 * @param message the message should appear on the screen by using a [Toast]
 */
fun Context.showToast(message: String){
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
