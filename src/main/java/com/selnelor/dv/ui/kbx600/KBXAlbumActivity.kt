/*
 * Shows a photo or a video fragment, chosen from the "type" extra, and talks to it through
 * EventBus MessageFileEvent codes. Its buttons post 0 and 1. Toggling the select menu posts 2 or
 * 3. It reacts to 4 by refreshing the delete count and to 5 by leaving selection mode. Selection
 * state is shared through static CameraParmeras fields (IsSelectFiles, deleteMap, CURRENT_PAGES).
 * The activity registers with EventBus in onCreate and unregisters in onDestroy, and a
 * MessageEventModel of type 1 closes it.
 */
package com.selnelor.dv.ui.kbx600

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.callario.xtugo.R
import com.selnelor.dv.localimage.obj.MessageFileEvent
import com.selnelor.dv.ui.config.CameraParmeras
import com.selnelor.dv.ui.fragment.FragmentPhotos
import com.selnelor.dv.ui.fragment.FragmentVideos
import com.selnelor.dv.ui.model.MessageEventModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KBXAlbumActivity : AppCompatActivity() {

    /**
     * Remembered so that code 5 can uncheck the item and reset its icon. It stays null until the
     * select item is first tapped, and then code 5 only calls setSelectMode.
     */
    private var selectMenuItem: MenuItem? = null

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kbxalbum)
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra defaults to photos; TYPE_VIDEO or any other value shows videos.
        val fragment: Fragment = if (intent?.getIntExtra("type", TYPE_PHOTO) == TYPE_PHOTO) {
            setTitle(R.string.kbx_photos)
            // Records the shown page in shared static state: 2 for photos, 1 for videos.
            CameraParmeras.CURRENT_PAGES = 2
            FragmentPhotos()
        } else {
            setTitle(R.string.kbx_videos)
            CameraParmeras.CURRENT_PAGES = 1
            FragmentVideos()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
            .commit()
        findViewById<Button>(R.id.deleteFilesButton).setOnClickListener {

            // Goes to every MessageFileEvent subscriber, including this activity, whose handler
            // ignores all codes except 4 and 5.
            val messageEvent = MessageFileEvent()
            messageEvent.MESSAGE_EVENT = 0
            EventBus.getDefault().post(messageEvent)

        }

        findViewById<Button>(R.id.selectAllButton).setOnClickListener {

            val messageEvent = MessageFileEvent()
            messageEvent.MESSAGE_EVENT = 1
            EventBus.getDefault().post(messageEvent)

        }

    }

    /**
     * Sets the shared flag before posting, so a subscriber that reads IsSelectFiles while handling
     * code 2 or 3 sees the new value.
     */
    private fun setSelectMode(isSelect: Boolean){
        CameraParmeras.IsSelectFiles = isSelect
        val messageEvent = MessageFileEvent()
        messageEvent.MESSAGE_EVENT = if (isSelect) 2 else 3
        EventBus.getDefault().post(messageEvent)
        findViewById<LinearLayout>(R.id.selectFilesToolbar).visibility = if (isSelect) View.VISIBLE else View.GONE
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_kbx_album, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.menu_kbx_select) {
            selectMenuItem = item
            // Toggles the check state by hand. The icon becomes the close icon while checked and
            // the select-all icon otherwise.
            item.isChecked = !item.isChecked

            item.setIcon(if(item.isChecked)R.drawable.ic_close_black_24dp else R.drawable.ic_select_all_black_24dp)

            setSelectMode(item.isChecked)


        }


        // The result comes from super for every item, including the select item handled above.
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageFileEvent) {

        // Relabels the button as the delete string plus the count, so three entries in deleteMap
        // give a label like Delete(3).
        if (messageEvent.MESSAGE_EVENT == 4) {
            val deleteBtnTitle = resources.getString(R.string.delete)
            val deleteButton = findViewById<Button>(R.id.deleteFilesButton)
            deleteButton.text = deleteBtnTitle + "(" + CameraParmeras.deleteMap.size + ")"
        } else if (messageEvent.MESSAGE_EVENT == 5) {

            selectMenuItem?.run {
                isChecked = false
                setIcon(R.drawable.ic_select_all_black_24dp)
            }
            // Also posts code 3, so subscribers leave selection mode as well.
            setSelectMode(false)

            val deleteBtnTitle = resources.getString(R.string.delete)
            val deleteButton = findViewById<Button>(R.id.deleteFilesButton)
            deleteButton.text = deleteBtnTitle + "(" + CameraParmeras.deleteMap.size + ")"


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEventModel) {
        if (messageEvent.getMESSAGE_TYPE() == 1)
            finish()
    }

    companion object {
        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2
        /**
         * Callers pass TYPE_PHOTO or TYPE_VIDEO, which is read back in onCreate.
         */
        fun start(context: Context, type: Int) {
            Intent(context, KBXAlbumActivity::class.java).apply {
                putExtra("type", type)
            }.also {
                context.startActivity(it)
            }

        }
    }
}
