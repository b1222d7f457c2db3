package com.w6s.emoji

import android.content.Context
import com.selnotro.atwork.infrastructure.BaseApplication
import com.selnotro.atwork.infrastructure.utils.FileManager
import org.json.JSONObject
import java.io.File

/**
 * The sticker groups. The app ships each group in its assets as sticker/<group>/: a description
 * file (description.json: name, title, enabled, order and the stickers with name, tag, width and
 * height) and the stickers' images, which are copied to the group's sticker folder
 * (FileManager.getStickerDirPath) where the panel reads them.
 */
class EmojiGroupManager private constructor(private val context: Context) {

    companion object {
        private const val ASSET_DIR = "sticker"
        private const val DESCRIPTION = "description.json"

        private var loaded: EmojiGroupManager? = null

        /**
         * Loaded once per application; a new application in the same process loads its own.
         */
        val instance: EmojiGroupManager
            @Synchronized get() {
                val context = BaseApplication.appContext
                var manager = loaded
                // By identity: a different application context gets a fresh load, not the old
                // one's groups.
                if (null == manager || manager.context !== context) {
                    manager = EmojiGroupManager(context)
                    loaded = manager
                }
                return manager
            }
    }

    /**
     * The enabled groups by tab position: 1..n in their order (0 is the emoji tab).
     */
    val groups: Map<Int, StickerGroup?>

    /**
     * Runs on the first access to instance, on its thread: every description is read and missing
     * images are copied.
     */
    init {
        val found = ArrayList<Pair<Int, StickerGroup>>()
        // the group folders (some asset managers list the files below them as "<group>/<file>")
        for (dir in context.assets.list(ASSET_DIR).orEmpty().map { it.substringBefore('/') }.distinct()) {
            val description = JSONObject(context.assets.open("$ASSET_DIR/$dir/$DESCRIPTION").bufferedReader().use { it.readText() })
            // A group is enabled unless its description says otherwise.
            if (!description.optBoolean("enabled", true)) continue
            // "name" and "stickers" are required; without them a JSONException ends the whole
            // load.
            val name = description.getString("name")
            val group = StickerGroup(name, description.optString("title", name), true, description.optInt("order"))
            val items = description.getJSONArray("stickers")
            val stickers = ArrayList<StickerItem>()
            // Images are stored under the group's name, not its asset folder's; getImagePath looks
            // them up the same way.
            val folder = File(FileManager.getInstance().getStickerDirPath(name))
            folder.mkdirs()
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                val sticker = StickerItem(name, i, item.optString("tag"), item.getString("name"),
                        item.optInt("width", 80), item.optInt("height", 80), item.optString("ext", ".png"))
                val image = File(folder, sticker.name + sticker.extension)
                // An existing file is kept, so a changed asset under the same name is not copied
                // again.
                if (!image.isFile) {
                    context.assets.open("$ASSET_DIR/$dir/${image.name}").use { input -> image.outputStream().use { input.copyTo(it) } }
                }
                stickers.add(sticker)
            }
            group.stickers = stickers
            found.add(Pair(description.optInt("order"), group))
        }
        // A stable sort: groups of equal order keep their listing order.
        found.sortBy { it.first }
        // Positions start at 1, e.g. orders 5 and 2 put order 2 at 1 and order 5 at 2.
        groups = found.mapIndexed { i, entry -> i + 1 to entry.second }.toMap()
    }

    /**
     * With two groups of one name, the one at the lower position wins.
     */
    fun getGroup(name: String): StickerGroup? = groups.values.firstOrNull { it?.name == name }

    /**
     * The file URI of the sticker's image, or null when the group has no such sticker.
     */
    fun getImagePath(category: String, name: String): String? {
        val sticker = getGroup(category)?.stickers?.firstOrNull { it.name == name } ?: return null
        return "file://" + File(FileManager.getInstance().getStickerDirPath(category), name + sticker.extension).absolutePath
    }
}
