package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.enums.AppKind;
import com.selnotro.atwork.infrastructure.model.app.enums.AppType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An app of the workplace. Read from JSON it becomes the subclass its {@code app_type} names; two
 * apps are the same app when their ids are equal.
 */
@JsonAdapter(App.Deserializer.class)
public class App implements ShowListItem {

    @SerializedName("app_id")
    public String mAppId;

    @SerializedName("domain_id")
    public String mDomainId;

    /**
     * The organization the app belongs to.
     */
    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("app_type")
    public AppType mAppType;

    /**
     * {@link AppKind#Access} for the apps the user installed; null for the others.
     */
    @SerializedName("kind")
    public AppKind mAppKind;

    /**
     * The group the app is listed under on the apps tab, and the group's place.
     */
    @SerializedName("group_name")
    public String mGroupName;

    @SerializedName("group_order")
    public int mGroupOrder;

    @SerializedName("bundles")
    public List<AppBundles> mBundles;

    /**
     * Set when the app also has a shortcut on the shortcut tab.
     */
    @SerializedName("shortcut")
    public Object mShortcut;

    /**
     * An app whose JSON has no "visible" key stays visible.
     */
    @SerializedName("visible")
    public boolean mVisible = true;

    /**
     * Grows with each change of the app on the server.
     */
    @SerializedName("version")
    public long mVersion;

    /**
     * The app's entry in the app menus; the server sends the menus apart from the apps.
     */
    public transient AppMenu mAppMenu;

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    /**
     * Apps can't be selected in a list: select does nothing and isSelect is always false.
     */
    @Override
    public void select(boolean selected) {
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and the name go into the parcel.
        dest.writeString(mAppId);
        dest.writeString(mName);
    }

    @Override
    public String getId() {
        return mAppId;
    }

    public String getDomainId() {
        return mDomainId;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Hidden apps raise no new-app badge.
     */
    public boolean isRemindIgnored() {
        return !isVisible();
    }

    /**
     * Fills what the server may leave out: an app without a group is listed under the unnamed one.
     */
    public void initialize() {
        // Giving a missing group the name "" means grouping by name never meets null.
        if (null == mGroupName) {
            mGroupName = "";
        }
    }

    public static List<App> initApps(List<App> apps) {
        // Changes the given apps in place and returns the same list. A null list throws.
        for (App app : apps) {
            app.initialize();
        }
        return apps;
    }

    /**
     * @return a new list, which may be changed
     */
    public static List<String> getAppIds(List<App> apps) {
        List<String> ids = new ArrayList<>();
        // Ids keep list order, with duplicates and null ids kept.
        for (App app : apps) {
            ids.add(app.mAppId);
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        // Only the app id counts, so subclasses with the same id are equal. An app with a null id
        // matches no app.
        return o instanceof App && null != mAppId && mAppId.equals(((App) o).mAppId);
    }

    @Override
    public int hashCode() {
        return null == mAppId ? 0 : mAppId.hashCode();
    }

    static class Deserializer implements JsonDeserializer<App> {
        @Override
        public App deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A missing or unknown "app_type" reads as null and falls through to LightApp.
            AppType type = context.deserialize(json.getAsJsonObject().get("app_type"), AppType.class);
            Class<? extends App> subclass = LightApp.class;
            if (AppType.NativeApp == type) {
                subclass = NativeApp.class;
            } else if (AppType.ServiceApp == type) {
                subclass = ServiceApp.class;
            } else if (AppType.LocalApp == type) {
                subclass = LocalApp.class;
            }
            // @JsonAdapter is not inherited, so the subclass is read by Gson's reflective adapter
            // and this does not call itself again.
            return context.deserialize(json, subclass);
        }
    }
}
