// Stands in for the view properties that Kotlin Android Extensions generated for layout
// activity_pay_card (the compiler plugin is gone from Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_pay_card

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bellebex.youyi.R
import com.bellebex.youyi.ui.view.TopView
import com.pelritra.library.widget.mzbanner.MZBannerView

/**
 * Each property looks its view up on every read. The import picks this layout's set over others
 * with the same names, such as top_view and add.
 */
val Activity.top_view: TopView get() = findViewById(R.id.top_view)
val Activity.add: View get() = findViewById(R.id.add)
val Activity.showMore: View get() = findViewById(R.id.showMore)
val Activity.myCard: TextView get() = findViewById(R.id.myCard)
val Activity.commonCard: TextView get() = findViewById(R.id.commonCard)
val Activity.banner: MZBannerView get() = findViewById(R.id.banner)
