// Stands in for the view properties that Kotlin Android Extensions generated for layout
// activity_credit_authent (the compiler plugin is gone from Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_credit_authent

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bellebex.youyi.R
import com.bellebex.youyi.ui.view.TopView

/**
 * Each read calls findViewById again, so nothing is cached. It fails at once if the current layout
 * has no such id.
 */
val Activity.top_view: TopView get() = findViewById(R.id.top_view)
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.add: View get() = findViewById(R.id.add)
