/*
 * An ImageView that always lays out as a square whose side is the width the parent measured for
 * it; the two shorter constructors chain down to the three-argument ImageView constructor.
 */
package za.co.zalvito.callforhelpkt.customcomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SquareImageView: ImageView{

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredSize = measuredWidth
        setMeasuredDimension(measuredSize, measuredSize)
    }
}
