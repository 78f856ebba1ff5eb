// Stands in for the view properties that Kotlin Android Extensions generated for layout
// activity_member_buy_record (the compiler plugin is gone from Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_member_buy_record

import android.app.Activity
import android.widget.ListView
import com.bellebex.youyi.R
import com.bellebex.youyi.ui.view.RefreshLayout
import com.bellebex.youyi.ui.view.TopView

/**
 * Each read looks the view up again. The activity must have set activity_member_buy_record, or the
 * non-null property fails.
 */
val Activity.top_view: TopView get() = findViewById(R.id.top_view)
val Activity.refresh: RefreshLayout get() = findViewById(R.id.refresh)
val Activity.list: ListView get() = findViewById(R.id.list)
