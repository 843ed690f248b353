package unnamed;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.obvelin.tools.register.Activator;

/**
 * Application-wide images keyed by path. Each image is created once, and disposeImages must be
 * called to free them.
 */
public class IconCache {
    public static final String REGISTER_ICON = "/icons/elements/register.gif";
    public static final String CHIP_ICON = "/icons/elements/chip.gif";
    public static final String MODULE_ICON = "/icons/elements/module.gif";
    public static final String MEMBER_ICON = "/icons/elements/member.gif";
    public static final String REGISTER_GROUP_ICON = "/icons/elements/registergroup.gif";
    public static final String MODULE_GROUP_ICON = "/icons/elements/modulegroup.gif";
    
    public static final String READ_ICON = "/icons/actions/read.png";
    public static final String WRITE_ICON = "/icons/actions/write.png";
    public static final String IMPORT_ICON = "/icons/actions/import.gif";
    public static final String EXPORT_ICON = "/icons/actions/export.gif";
    public static final String EXPORT_EDITED_ICON = "/icons/actions/export_edited.gif";
    public static final String COMPARE_ICON = "/icons/actions/compare.png";
    public static final String SCHEDULE_RUNNING_ICON = "/icons/actions/schedule_running.ico";
    public static final String SCHEDULE_STOP_ICON = "/icons/actions/schedule_stop.ico";
    public static final String CLEAR_ALL_ICON = "/icons/actions/clearall3.png";

    public static final String CONNECT_ICON = "/icons/connect.gif";
    public static final String DISCONNECT_ICON = "/icons/disconnect.gif";
    public static final String CONNECTION_MANAGER_ICON = "/icons/connectionManager.gif";
    
    public static final String NEW_MEMORY_VIEW_ICON = "/icons/actions/new_memoryview2.gif";
    
    public static final String OPEN_ICON = "/icons/actions/open.gif";

    /**
     * A plain HashMap with no locking, so every call has to come from one thread.
     */
    private static HashMap<String, Image> imageCache = new HashMap<String, Image>();
    
    public static Image getImage(String path) {
        Image image = imageCache.get(path);
        if (image != null) {
            return image;
        }
        // A failed load is stored as null too. get cannot tell that apart from a missing key, so a
        // failing path is loaded again on every call.
        image = loadImage(path);
        imageCache.put(path, image);
        return image;
    }
    
    /**
     * Creates a new Image each call and bypasses the cache. The caller owns the result and must
     * dispose it.
     */
    public static Image loadImage(String path) {
        ImageDescriptor imageDescriptor = getImageDescriptor(path);
        if (imageDescriptor == null) {
            return null;
        } else {
            return imageDescriptor.createImage();
        }
    }

    /**
     * 加载指定路径的图片描述
     * @param path 图片路径
     * @return 图片描述
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return Activator.getImageDescriptor(path);
    }
    
    /**
     * Every Image handed out by getImage is unusable after this. Clearing the map lets later
     * getImage calls load fresh images.
     */
    public static void disposeImages() {
        for (Image image : imageCache.values()) {
            // 加载失败的图片以null缓存
            if (image != null) {
                image.dispose();
            }
        }
        imageCache.clear();
    }
}
