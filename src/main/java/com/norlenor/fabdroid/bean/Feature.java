/*
 * Holds one app feature entry as a plain bean with public fields, built either field by field or
 * through a long constructor, and moved between Android components with Parcelable. writeToParcel
 * and the Parcel constructor share one fixed field order that acts as the wire format, and CREATOR
 * ties the two together for the framework. relatedClass is not carried through a parcel, so a
 * rebuilt copy leaves it null. Parceling, unparceling and toString each catch exceptions and pass
 * them to ExceptionUtils instead of throwing.
 */
package com.norlenor.fabdroid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are mutable and unsynchronized; every field is public and also has a getter and
 * setter, so state can change from either side.
 */
public class Feature implements Parcelable{
    /**
     * Resolves to the simple class name "Feature" and is also exposed through getTAG.
     */
    public static final String TAG = Feature.class.getSimpleName();
    public Integer id;                                                  // "id": 2,
    public String title;                                             	// "title": "Anwendungsfälle Alle",
    public String color;                                           		// "color": "FF0000",
    public String kind;                                                 // "kind": "calendar",
    public boolean hub_button_title_display;                            // "hub_button_title_display": true,
    public String  navbar_action_title;                                 // "navbar_action_title": "Call us now",
    public String navbar_action_url;
	/**
	 * The header_action_* flags below are booleans like the others: stored as given, written to a
	 * parcel as one byte each and printed in toString.
	 */
	public boolean auto_open_when_single;
	public boolean header_action_map;
	public boolean header_action_floor_plan;
	public boolean header_action_email;
	public boolean header_action_vcard;
	public boolean header_action_call;
	public boolean header_action_favorite;
	public boolean header_action_calendar;
	public boolean header_action_website;
	public boolean header_action_share;
    public boolean favorite_enabled;                                // "favorite_enabled": true,
    public String target_url;                                        	// "target_url": "/app/93/listing",
    public boolean login_required;                                      // "login_required": true,
    public boolean display_in_bottom;                                   // "display_in_bottom": false,
    public boolean stay_in_app;                                         // "stay_in_app": false,
    public Integer grid_size;                                           // "grid_size": 3,
    public String hub_picture;
    public String hub_picture_grid_1;
    public String hub_picture_grid_2;                                   // "hub_picture_grid_2": null,
    public String hub_picture_grid_3;                                   // "hub_picture_grid_3": null,
    public String login_prompt_on;                                      // "login_prompt_on": "listing",
    public boolean active;                                              // "active": true,
    public boolean display_categories;                                  // "display_categories": false
    public String logo;                                                 // "logo": "date.svg",
    public boolean isIcon;                                              // "is_icon": true,
	/**
	 * icon_id is a primitive int, so unlike id it cannot be null and is parceled as is.
	 */
	public int icon_id;
	/**
	 * The icon_* strings start as null, so a Feature built with the no-arg constructor prints them
	 * as null in toString.
	 */
	public String icon_name = null;
	public String icon_small = null;
	public String icon_medium = null;
	public String icon_large = null;
	public String icon_updated_at = null;

    /**
     * Set only through the full constructor or setRelatedClass; writeToParcel does not write it,
     * so it is null on any instance created from a Parcel.
     */
    public Class relatedClass;
    /**
     * Written as the very first value of the parcel, ahead of id.
     */
    public boolean full;
    /**
     * Parceled with writeList, and read back into a new ArrayList using Category's class loader.
     */
    public List<Category> categories; 
    public String display_users_alerts;
    public String displayed_floor_plan_id;

    /**
     * Leaves every field at its Java default: null for references and Integer, false for booleans,
     * 0 for icon_id.
     */
    public Feature() {
    }

    /**
     * Stores each argument in the matching field with no validation or copying, so the caller's
     * categories list is shared, not duplicated. Several fields are assigned a second time further
     * down with the same argument, so the result is the same as a single assignment.
     */
    public Feature(Integer id, String title, String color, String kind, boolean hub_button_title_display,
                   String navbar_action_title, String navbar_action_url, boolean auto_open_when_single,
                   boolean favorite_enabled, boolean header_action_map, boolean header_action_floor_plan,
                   boolean header_action_email, boolean header_action_vcard, boolean header_action_call,
                   boolean header_action_favorite, boolean header_action_calendar, boolean header_action_website,
                   boolean header_action_share, String target_url, boolean login_required,
                   boolean display_in_bottom, boolean stay_in_app, Integer grid_size,
                   String hub_picture, String hub_picture_grid_1, String hub_picture_grid_2,
                   String hub_picture_grid_3, String login_prompt_on, boolean active,
                   boolean display_categories, String logo, boolean isIcon, int icon_id,
                   String icon_name, String icon_small, String icon_medium, String icon_large,
                   String icon_updated_at, List<Category> categories, Class relatedClass,
                   boolean full, String display_users_alerts, String displayed_floor_plan_id) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.kind = kind;
        this.hub_button_title_display = hub_button_title_display;
        this.navbar_action_title = navbar_action_title;
        this.navbar_action_url = navbar_action_url;
        this.auto_open_when_single = auto_open_when_single;
        this.favorite_enabled = favorite_enabled;
        this.header_action_map = header_action_map;
        this.header_action_floor_plan = header_action_floor_plan;
        this.header_action_email = header_action_email;
        this.header_action_vcard = header_action_vcard;
        this.header_action_call = header_action_call;
        this.header_action_favorite = header_action_favorite;
        this.header_action_calendar = header_action_calendar;
        this.header_action_website = header_action_website;
        this.header_action_share = header_action_share;
        this.target_url = target_url;
        this.login_required = login_required;
        this.display_in_bottom = display_in_bottom;
        this.stay_in_app = stay_in_app;
        this.grid_size = grid_size;
        this.hub_picture = hub_picture;
        this.hub_picture_grid_1 = hub_picture_grid_1;
        this.hub_picture_grid_2 = hub_picture_grid_2;
        this.hub_picture_grid_3 = hub_picture_grid_3;
        this.login_prompt_on = login_prompt_on;
        this.active = active;
        this.display_categories = display_categories;
        this.logo = logo;
        this.isIcon = isIcon;
        this.icon_id = icon_id;
        this.icon_name = icon_name;
        this.icon_small = icon_small;
        this.icon_medium = icon_medium;
        this.icon_large = icon_large;
        this.icon_updated_at = icon_updated_at;
        // categories and relatedClass are kept as the same references the caller passed.
        this.categories = categories;
        this.relatedClass = relatedClass;
        this.full = full;
        this.categories = categories;
        this.auto_open_when_single = auto_open_when_single;
        this.header_action_map = header_action_map;
        this.header_action_floor_plan = header_action_floor_plan;
        this.header_action_email = header_action_email;
        this.header_action_vcard = header_action_vcard;
        this.header_action_call = header_action_call;
        this.header_action_favorite = header_action_favorite;
        this.header_action_calendar = header_action_calendar;
        this.header_action_website = header_action_website;
        this.header_action_share = header_action_share;
        this.favorite_enabled = favorite_enabled;
        this.hub_button_title_display = hub_button_title_display;
        this.navbar_action_title = navbar_action_title;
        this.navbar_action_url = navbar_action_url;
        this.display_users_alerts = display_users_alerts;
        this.displayed_floor_plan_id = displayed_floor_plan_id;
    }

    /**
     * Builds a single-line dump of the fields; most String fields are wrapped in single quotes, so
     * title "A" prints as title='A' and a null title as title='null', while the icon_* and
     * trailing fields print unquoted.
     */
    @Override
    public String toString() {
        // favorite_enabled, hub_button_title_display, navbar_action_title and navbar_action_url
        // appear twice in the output, once quoted and once not.
        try {
            return "Feature{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", color='" + color + '\'' +
                    ", kind='" + kind + '\'' +
                    ", hub_button_title_display=" + hub_button_title_display +
                    ", navbar_action_title='" + navbar_action_title + '\'' +
                    ", navbar_action_url='" + navbar_action_url + '\'' +
                    ", auto_open_when_single=" + auto_open_when_single +
                    ", favorite_enabled=" + favorite_enabled +
                    ", header_action_map=" + header_action_map +
                    ", header_action_floor_plan=" + header_action_floor_plan +
                    ", header_action_email=" + header_action_email +
                    ", header_action_vcard=" + header_action_vcard +
                    ", header_action_call=" + header_action_call +
                    ", header_action_favorite=" + header_action_favorite +
                    ", header_action_calendar=" + header_action_calendar +
                    ", header_action_website=" + header_action_website +
                    ", header_action_share=" + header_action_share +
                    ", target_url='" + target_url + '\'' +
                    ", login_required=" + login_required +
                    ", display_in_bottom=" + display_in_bottom +
                    ", stay_in_app=" + stay_in_app +
                    ", grid_size=" + grid_size +
                    ", hub_picture='" + hub_picture + '\'' +
                    ", hub_picture_grid_1='" + hub_picture_grid_1 + '\'' +
                    ", hub_picture_grid_2='" + hub_picture_grid_2 + '\'' +
                    ", hub_picture_grid_3='" + hub_picture_grid_3 + '\'' +
                    ", login_prompt_on='" + login_prompt_on + '\'' +
                    ", active=" + active +
                    ", display_categories=" + display_categories +
                    ", logo='" + logo + '\'' +
                    ", isIcon=" + isIcon +
                    ", icon_id=" + icon_id +
                    ", icon_name=" + icon_name +
                    ", icon_small=" + icon_small +
                    ", icon_medium=" + icon_medium +
                    ", icon_large=" + icon_large +
                    ", icon_updated_at=" + icon_updated_at +
                    ", categories=" + categories +
                    ", relatedClass=" + relatedClass +
                    ", full=" + full +
                    ", favorite_enabled=" + favorite_enabled +
                    ", hub_button_title_display=" + hub_button_title_display +
                    ", navbar_action_title=" + navbar_action_title +
                    ", navbar_action_url=" + navbar_action_url +
                    ", display_users_alerts=" + display_users_alerts +
                    ", displayed_floor_plan_id=" + displayed_floor_plan_id +
                    '}';
        } catch(Exception e) {
            // On any exception during concatenation the exception goes to ExceptionUtils and the
            // method falls through to return an empty string.
            new ExceptionUtils(e);
        }
        return "";
    }


    /**
     * Returns 0 because none of the written values are file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the layout read back by Feature(Parcel); any field added or
     * moved must be added at the same position in both methods or every later value is read into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Booleans are written as a single byte, 1 for true and 0 for false, and read back as
            // true for any non-zero byte.
            dest.writeByte((byte) (full ? 1 : 0));
            // A null id is written as 0, so a Feature with no id comes back with id 0 rather than
            // null.
            dest.writeInt(id != null ? id : 0);
            // A null grid_size is written as 1, so after a round trip grid_size is 1 instead of
            // null; a set value such as 3 passes through unchanged.
            dest.writeInt(grid_size != null ? grid_size : 1);
            dest.writeString(kind);
            dest.writeString(logo);
            dest.writeString(color);
            dest.writeString(title);
            dest.writeString(target_url);
            // writeList writes the list with its element count; reading it requires Category's
            // class loader, supplied on the read side.
            dest.writeList(categories);
            dest.writeByte((byte) (stay_in_app ? 1 : 0));
            dest.writeByte((byte) (login_required ? 1 : 0));
            dest.writeByte((byte) (display_in_bottom ? 1 : 0));
            dest.writeString(hub_picture);
            dest.writeString(hub_picture_grid_1);
            dest.writeString(hub_picture_grid_2);
            dest.writeString(hub_picture_grid_3);
            dest.writeString(login_prompt_on);
            dest.writeByte((byte) (active ? 1 : 0));
            dest.writeByte((byte) (auto_open_when_single ? 1 : 0));
            dest.writeByte((byte) (header_action_map ? 1 : 0));
            dest.writeByte((byte) (header_action_floor_plan ? 1 : 0));
            dest.writeByte((byte) (header_action_email ? 1 : 0));
            dest.writeByte((byte) (header_action_vcard ? 1 : 0));
            dest.writeByte((byte) (header_action_call ? 1 : 0));
            dest.writeByte((byte) (header_action_favorite ? 1 : 0));
            dest.writeByte((byte) (header_action_calendar ? 1 : 0));
            dest.writeByte((byte) (header_action_website ? 1 : 0));
            dest.writeByte((byte) (header_action_share ? 1 : 0));
            dest.writeByte((byte) (favorite_enabled ? 1 : 0));
            dest.writeByte((byte) (hub_button_title_display ? 1 : 0));
            dest.writeString(navbar_action_title);
            dest.writeString(navbar_action_url);
            dest.writeByte((byte) (display_categories ? 1 : 0));
            dest.writeByte((byte) (isIcon ? 1 : 0));
            // icon_id needs no null check because it is a primitive int.
            dest.writeInt(icon_id);
            dest.writeString(icon_name);
            dest.writeString(icon_small);
            dest.writeString(icon_medium);
            dest.writeString(icon_large);
            dest.writeString(icon_updated_at);
            dest.writeString(display_users_alerts);
            dest.writeString(displayed_floor_plan_id);
        } catch (Exception e) {
            // An exception stops writing at the field that failed; the values after it are not
            // written.
            new ExceptionUtils(e);
        }
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, so this constructor and that
     * method must change together.
     */
    public Feature(Parcel in) {
        try {
            full = in.readByte() != 0;
            // Integer fields are rebuilt from readInt, so id and grid_size are never null on an
            // unparceled instance.
            id = in.readInt();
            grid_size = in.readInt();
            kind = in.readString();
            logo = in.readString();
            color = in.readString();
            title = in.readString();
            target_url = in.readString();
            // A fresh list is created before readList, because readList appends into an existing
            // list.
            categories = new ArrayList<>();
            // Category's class loader is passed so the framework can resolve the list elements'
            // class while unmarshalling.
            in.readList(categories, Category.class.getClassLoader());
            stay_in_app = in.readByte() != 0;
            login_required = in.readByte() != 0;
            display_in_bottom = in.readByte() != 0;
            hub_picture = in.readString();
            hub_picture_grid_1 = in.readString();
            hub_picture_grid_2 = in.readString();
            hub_picture_grid_3 = in.readString();
            login_prompt_on = in.readString();
            active = in.readByte() != 0;
            auto_open_when_single = in.readByte() != 0;
            header_action_map = in.readByte() != 0;
            header_action_floor_plan = in.readByte() != 0;
            header_action_email = in.readByte() != 0;
            header_action_vcard = in.readByte() != 0;
            header_action_call = in.readByte() != 0;
            header_action_favorite = in.readByte() != 0;
            header_action_calendar = in.readByte() != 0;
            header_action_website = in.readByte() != 0;
            header_action_share = in.readByte() != 0;
            favorite_enabled = in.readByte() != 0;
            hub_button_title_display = in.readByte() != 0;
            navbar_action_title = in.readString();
            navbar_action_url = in.readString();
            display_categories = in.readByte() != 0;
            isIcon = in.readByte() != 0;
            icon_id = in.readInt();
            icon_name = in.readString();
            icon_small = in.readString();
            icon_medium = in.readString();
            icon_large = in.readString();
            icon_updated_at = in.readString();
            display_users_alerts = in.readString();
            displayed_floor_plan_id = in.readString();
        } catch (Exception e) {
            // On failure the fields already read keep their values and the rest keep Java
            // defaults, and the constructor still returns an object.
            new ExceptionUtils(e);
        }
    }

    /**
     * Android looks this static CREATOR field up by name to rebuild Feature objects from a Parcel
     * and to allocate typed arrays of them.
     */
    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            try {
                // Delegates to Feature(Parcel), which catches its own exceptions, so the null
                // fallback below is reached only if the call itself throws.
                return new Feature(in);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }

        @Override
        public Feature[] newArray(int size) {
            try {
                // Returns an array of the requested size whose slots are all null.
                return new Feature[size];
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }
    };

    /**
     * Static accessor for CREATOR.
     */
    public static Creator<Feature> getCREATOR() {
        return CREATOR;
    }

    /**
     * Static accessor for TAG.
     */
    public static String getTAG() {
        return TAG;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isLogin_required() {
        return login_required;
    }

    public void setLogin_required(boolean login_required) {
        this.login_required = login_required;
    }

    public boolean isDisplay_in_bottom() {
        return display_in_bottom;
    }

    public void setDisplay_in_bottom(boolean display_in_bottom) {
        this.display_in_bottom = display_in_bottom;
    }

    public boolean isStay_in_app() {
        return stay_in_app;
    }

    public void setStay_in_app(boolean stay_in_app) {
        this.stay_in_app = stay_in_app;
    }

    public Integer getGrid_size() {
        return grid_size;
    }

    public void setGrid_size(Integer grid_size) {
        this.grid_size = grid_size;
    }

    public String getHub_picture() {
        return hub_picture;
    }

    public void setHub_picture(String hub_picture) {
        this.hub_picture = hub_picture;
    }

    public String getHub_picture_grid_1() {
        return hub_picture_grid_1;
    }

    public void setHub_picture_grid_1(String hub_picture_grid_1) {
        this.hub_picture_grid_1 = hub_picture_grid_1;
    }

    public String getHub_picture_grid_2() {
        return hub_picture_grid_2;
    }

    public void setHub_picture_grid_2(String hub_picture_grid_2) {
        this.hub_picture_grid_2 = hub_picture_grid_2;
    }

    public String getHub_picture_grid_3() {
        return hub_picture_grid_3;
    }

    public void setHub_picture_grid_3(String hub_picture_grid_3) {
        this.hub_picture_grid_3 = hub_picture_grid_3;
    }

    public String getLogin_prompt_on() {
        return login_prompt_on;
    }

    public void setLogin_prompt_on(String login_prompt_on) {
        this.login_prompt_on = login_prompt_on;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns whatever Class was set; always null on an instance created from a Parcel.
     */
    public Class getRelatedClass() {
        return relatedClass;
    }

    public void setRelatedClass(Class relatedClass) {
        this.relatedClass = relatedClass;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    /**
     * Returns the live list, not a copy, so changes through it affect this Feature.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Stores the given reference; null is accepted, and writeToParcel passes it to writeList as
     * is.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public boolean isAuto_open_when_single() {
        return auto_open_when_single;
    }

    public void setAuto_open_when_single(boolean auto_open_when_single) {
        this.auto_open_when_single = auto_open_when_single;
    }

    public boolean isHeader_action_map() {
        return header_action_map;
    }

    public void setHeader_action_map(boolean header_action_map) {
        this.header_action_map = header_action_map;
    }

    public boolean isHeader_action_floor_plan() {
        return header_action_floor_plan;
    }

    public void setHeader_action_floor_plan(boolean header_action_floor_plan) {
        this.header_action_floor_plan = header_action_floor_plan;
    }

    public boolean isHeader_action_email() {
        return header_action_email;
    }

    public void setHeader_action_email(boolean header_action_email) {
        this.header_action_email = header_action_email;
    }

    public boolean isHeader_action_vcard() {
        return header_action_vcard;
    }

    public void setHeader_action_vcard(boolean header_action_vcard) {
        this.header_action_vcard = header_action_vcard;
    }

    public boolean isHeader_action_call() {
        return header_action_call;
    }

    public void setHeader_action_call(boolean header_action_call) {
        this.header_action_call = header_action_call;
    }

    public boolean isHeader_action_favorite() {
        return header_action_favorite;
    }

    public void setHeader_action_favorite(boolean header_action_favorite) {
        this.header_action_favorite = header_action_favorite;
    }

    public boolean isHeader_action_calendar() {
        return header_action_calendar;
    }

    public void setHeader_action_calendar(boolean header_action_calendar) {
        this.header_action_calendar = header_action_calendar;
    }

    public boolean isHeader_action_website() {
        return header_action_website;
    }

    public void setHeader_action_website(boolean header_action_website) {
        this.header_action_website = header_action_website;
    }

    public boolean isHeader_action_share() {
        return header_action_share;
    }

    public void setHeader_action_share(boolean header_action_share) {
        this.header_action_share = header_action_share;
    }

    public boolean isFavorite_enabled() {
        return favorite_enabled;
    }

    public void setFavorite_enabled(boolean favorite_enabled) {
        this.favorite_enabled = favorite_enabled;
    }

    public boolean isHub_button_title_display() {
        return hub_button_title_display;
    }

    public void setHub_button_title_display(boolean hub_button_title_display) {
        this.hub_button_title_display = hub_button_title_display;
    }

    public String getNavbar_action_title() {
        return navbar_action_title;
    }

    public void setNavbar_action_title(String navbar_action_title) {
        this.navbar_action_title = navbar_action_title;
    }

    public String getNavbar_action_url() {
        return navbar_action_url;
    }

    public void setNavbar_action_url(String navbar_action_url) {
        this.navbar_action_url = navbar_action_url;
    }

    public boolean isDisplay_categories() {
        return display_categories;
    }

    public void setDisplay_categories(boolean display_categories) {
        this.display_categories = display_categories;
    }

    /**
     * Returns the isIcon flag parceled after display_categories, not any of the icon_* strings.
     */
    public boolean isIcon() {
        return isIcon;
    }

    /**
     * Writes the isIcon flag; icon_id and the icon_* strings are left untouched.
     */
    public void setIcon(boolean icon) {
        isIcon = icon;
    }

    public int getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(int icon_id) {
        this.icon_id = icon_id;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    public String getIcon_small() {
        return icon_small;
    }

    public void setIcon_small(String icon_small) {
        this.icon_small = icon_small;
    }

    public String getIcon_medium() {
        return icon_medium;
    }

    public void setIcon_medium(String icon_medium) {
        this.icon_medium = icon_medium;
    }

    public String getIcon_large() {
        return icon_large;
    }

    public void setIcon_large(String icon_large) {
        this.icon_large = icon_large;
    }

    public String getIcon_updated_at() {
        return icon_updated_at;
    }

    public void setIcon_updated_at(String icon_updated_at) {
        this.icon_updated_at = icon_updated_at;
    }

    public String getDisplay_users_alerts() {
        return display_users_alerts;
    }

    public void setDisplay_users_alerts(String display_users_alerts) {
        this.display_users_alerts = display_users_alerts;
    }

    public String getDisplayed_floor_plan_id() {
        return displayed_floor_plan_id;
    }

    public void setDisplayed_floor_plan_id(String displayed_floor_plan_id) {
        this.displayed_floor_plan_id = displayed_floor_plan_id;
    }
}
