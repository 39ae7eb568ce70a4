/*
 * Helpers that apply server-supplied styling strings to Android views. The color helpers parse
 * strings with Color.parseColor, and all but addRippleEffect log parse failures and leave the view
 * unchanged. Font, icon and switch helpers read the loaded configuration, constant lookup tables
 * or drawable resources. No helper keeps state.
 */
package com.selmemex.mobilesdk.ui.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.util.ConsentConstants
import com.selmemex.mobilesdk.util.Logger
import java.io.FileNotFoundException

/**
 * Pressed text shows the color at alpha 90 of 255; null or blank input keeps the current color,
 * and an unparsable string is logged.
 */
internal fun TextView.addSelector(color: String?) {
    try {
        if (!color.isNullOrBlank()) {
            this.setTextColor(createPressedColorStateList(Color.parseColor(color)))
        }
    } catch (iae: IllegalArgumentException) {
        Logger.d(this, "Text color error: $iae")
    } catch (ex: Exception) {
        Logger.d(this, "Error occurred during setting color.")
    }
}

/**
 * Null or blank keeps the background; an invalid color string is logged and ignored.
 */
internal fun View.safeSetBackgroundColor(backgroundColor: String?) {
    try {
        if (!backgroundColor.isNullOrBlank()) {
            this.setBackgroundColor(Color.parseColor(backgroundColor))
        }
    } catch (iae: IllegalArgumentException) {
        Logger.d(this, "Background color error: $iae")
    } catch (ex: Exception) {
        Logger.d(this, "Error occurred during setting background color.")
    }
}

/**
 * One color for every state, unlike addSelector.
 */
internal fun TextView.safeSetTextColor(color: String?) {
    try {
        if (!color.isNullOrBlank()) {
            this.setTextColor(Color.parseColor(color))
        }
    } catch (iae: IllegalArgumentException) {
        Logger.d(this, "Text color error: $iae")
    } catch (ex: Exception) {
        Logger.d(this, "Error occurred during setting text color.")
    }
}

/**
 * The wrapped text is parsed as HTML, so markup inside it is interpreted too; null keeps the
 * existing text.
 */
internal fun TextView.underLineText(text: String?) {
    if (text != null) {
        this.text =
            HtmlCompat.fromHtml(wrapWithUnderline(text), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}

// Dimmed color while pressed, full color otherwise.
internal fun createPressedColorStateList(color: Int): ColorStateList? {
    // ColorStateList uses the first matching set, so pressed must come first; setAlphaComponent
    // replaces the alpha, e.g. 0xFF2196F3 becomes 0x5A2196F3.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(-android.R.attr.state_pressed),
    )
    val colors = intArrayOf(
        ColorUtils.setAlphaComponent(color, 90),
        color,
    )
    return ColorStateList(states, colors)
}

/**
 * Acts only when the loaded configuration enables a custom font and an asset path is given; on any
 * load error the current typeface stays.
 */
internal fun TextView.applyCustomFont(fileName: String?) {
    if (ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.useCustomProvidedFont == true && !fileName.isNullOrEmpty()) {
        try {
            this.typeface = Typeface.createFromAsset(this.context.assets, fileName)
        } catch (re: RuntimeException) {
            Logger.d(this, re.toString())
        } catch (fe: FileNotFoundException) {
            Logger.d(this, "Falling back to default font. $fe")
        } catch (ex: Exception) {
            Logger.d(this, "Error occurred during applying custom font. $ex")
        }
    }
}

/**
 * Needs API 23 for View.foreground and a foreground that is already a RippleDrawable; an
 * unparsable color throws to the caller. The ripple gets alpha 60 of 255.
 */
internal fun View.addRippleEffect(pressedColor: String?) {
    val color = pressedColor.orEmpty()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && color.isNotEmpty()) {
        val rippleDrawable = this.foreground as RippleDrawable
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
        )
        val colors = intArrayOf(
            Color.parseColor(color),
        )
        val colorStateList = ColorStateList(states, colors)
        rippleDrawable.alpha = 60
        rippleDrawable.setColor(colorStateList)
        this.foreground = rippleDrawable
    }
}

/**
 * With attachToRoot false the new view is returned unattached but sized by this parent's
 * LayoutParams.
 */
internal fun ViewGroup.inflate(
    @LayoutRes layoutId: Int,
    attachToRoot: Boolean = false,
): View = LayoutInflater.from(this.context).inflate(layoutId, this, attachToRoot)

/**
 * Only an explicit night flag yields true.
 */
internal fun isNightMode(context: Context): Boolean {
    return when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
        Configuration.UI_MODE_NIGHT_NO -> false
        Configuration.UI_MODE_NIGHT_YES -> true
        Configuration.UI_MODE_NIGHT_UNDEFINED -> false
        else -> false
    }
}

/**
 * Text is inserted without escaping.
 */
internal fun wrapWithUnderline(text: String): String {
    return "<u>$text</u>"
}

/**
 * Both names must map to drawable IDs; if either is missing nothing changes. Top and bottom
 * drawables are cleared.
 */
internal fun TextView.setStartAndEndIcon(
    regularIconName: String?,
    specialIconName: String?,
) {
    ConsentConstants.drawableIcons[regularIconName]?.let { regularId ->
        ConsentConstants.drawableIcons[specialIconName]?.let { specialId ->
            this.setCompoundDrawablesWithIntrinsicBounds(
                regularId,
                0,
                specialId,
                0,
            )
        }
    }
}

/**
 * An ID of 0 removes that side's drawable.
 */
internal fun TextView.setStartAndEndIcon(regularIconId: Int, specialIconId: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(
        regularIconId,
        0,
        specialIconId,
        0,
    )
}

/**
 * Selected switches get the dark green track, others the light one; the thumb is the same for
 * both.
 */
internal fun SwitchCompat.safeSetSwitchColor(isSelected: Boolean, ctx: Context) {
    val colorThumbId: Int
    val colorTrackId: Int
    if (isSelected) {
        colorThumbId = R.drawable.lr_privacy_manager_switch_thumb_green
        colorTrackId = R.drawable.lr_privacy_manager_switch_track_dark_green
    } else {
        colorThumbId = R.drawable.lr_privacy_manager_switch_thumb_green
        colorTrackId = R.drawable.lr_privacy_manager_switch_track_light_green
    }

    if (colorThumbId != 0 && colorTrackId != 0) {
        this.setTrackDrawable(ContextCompat.getDrawable(ctx, colorTrackId))
        this.setThumbDrawable(ContextCompat.getDrawable(ctx, colorThumbId))
    }
}

/**
 * INVISIBLE is treated like GONE and flips to VISIBLE.
 */
internal fun View.switchVisibilityWithGone() {
    this.visibility = if (this.visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * The elevation of 8 is in pixels; false leaves any existing elevation unchanged.
 */
internal fun View.safeSetShadow(enableShadow: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && enableShadow) {
        this.elevation = 8F
    }
}
