/*
 * Represents one news item and moves it between four forms: fields filled from JSON (id and
 * created_at carry JsonRequired), a database row written by getContentValues and read by
 * fromCursor, a Parcel written by writeToParcel and read by the Parcel constructor, and lists
 * loaded through a Repository. The row is not a plain copy of the fields. Its author column is
 * built from the admin names, and its categories column from the labels in the categories list,
 * and saving also keeps that joined text in categorys. Rows and parcels carry no admin or
 * categories list, so both stay null on objects rebuilt from either.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class News implements Parcelable {

    public static final String TAG = "News";

    /**
     * Table and column names shared by getContentValues, fromCursor and the repository queries, so
     * a rename here changes every read and write together.
     */
    public static final String TABLE_NAME = "News";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String CATEGORY = "category";
    public static final String MAIN_PICTURE = "main_picture";
    public static final String SECOND_PICTURE = "secondary_picture";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String AUTHOR = "author";
    public static final String CATEGORIES = "categories";
    public static final String YOUTUBE_CODE = "youtube_code";
    public static final String VIDEO_CODE = "video_code";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_KIND = "video_kind";
    public static final String WEBSITE = "website";
    public static final String URL = "url";
    public static final String URL_TITLE = "url_title";

    public String youtube_code;

    /**
     * Only read by getContentValues, to build the author column; it is never stored, parcelled or
     * restored.
     */
    public Admin admin;

    /**
     * Filled from the AUTHOR column or a parcel; getContentValues ignores it and derives the
     * author from admin instead.
     */
    public String author;

    /**
     * Source of the joined categories column; getContentValues iterates it without a null check,
     * so it must be set before saving.
     */
    public List<Category> categories;

    public String category;

    /**
     * Comma-joined category labels, set by getContentValues or from the CATEGORIES column in
     * fromCursor, and returned by getCategories.
     */
    public String categorys;

    public String content;

    @JsonRequired
    public String created_at;

    public String video_code;

    public String video_kind;

    public String video_url;

    @JsonRequired
    public int id;

    public String main_picture;

    public String title;

    public String updated_at;

    public String secondary_picture;

    public String website;

    public String url;

    public String url_title;

    public News() {
        // Nothing to do here.
    }

    public News(String youtube_code,
                Admin admin,
                String author,
                List<Category> categories,
                String category,
                String categorys,
                String content,
                String created_at,
                String video_code,
                String video_kind,
                String video_url,
                int id,
                String main_picture,
                String secondary_picture,
                String title,
                String updated_at,
                String website,
                String url,
                String url_title) {
        this.youtube_code = youtube_code;
        this.admin = admin;
        this.author = author;
        this.categories = categories;
        this.category = category;
        this.categorys = categorys;
        this.content = content;
        this.created_at = created_at;
        this.video_code = video_code;
        this.video_kind = video_kind;
        this.video_url = video_url;
        this.id = id;
        this.main_picture = main_picture;
        this.title = title;
        this.updated_at = updated_at;
        this.secondary_picture = secondary_picture;
        this.website = website;
        this.url = url;
        this.url_title = url_title;
    }

    /**
     * Builds the row for the News table. Any exception is handed to ExceptionUtils and the method
     * returns null, so callers must handle a null result. A null created_at fails at its toString
     * call, and a null categories list fails in the join loop; both end in that null.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(TITLE, title);
            values.put(CONTENT, content);
            values.put(CATEGORY, category);
            values.put(MAIN_PICTURE, main_picture);
            values.put(CREATED_AT, created_at.toString());
            values.put(UPDATED_AT, updated_at);
            values.put(YOUTUBE_CODE, youtube_code);
            values.put(VIDEO_CODE, video_code);
            values.put(VIDEO_KIND, video_kind);
            values.put(VIDEO_URL, video_url);
            values.put(SECOND_PICTURE, secondary_picture);
            values.put(WEBSITE, website);
            values.put(URL, url);
            values.put(URL_TITLE, url_title);
            // The author is first name, a space, then last name, skipping a part that is null,
            // blank or the literal text "null". Example: firstname "Ana", lastname "null" gives
            // "Ana ". When both are skipped, or admin is null, no AUTHOR entry is put at all.
            if (admin != null) {
                String _author = "";
                if (admin.firstname != null && !admin.firstname.trim().isEmpty() && !admin.firstname.equals("null"))
                    _author += admin.firstname + " ";
                if (admin.lastname != null && !admin.lastname.trim().isEmpty() && !admin.lastname.equals("null"))
                    _author += admin.lastname;

                if (!_author.trim().isEmpty())
                    values.put(AUTHOR, _author);
            }
            // Joins the labels with ", ", so labels "Sport" and "Culture" give "Sport, Culture".
            // An empty list gives an empty string.
            String _categories = "";
            for (int i = 0; i < categories.size(); i++) {
                _categories += categories.get(i).label;
                if (i < categories.size() - 1)
                    _categories += ", ";
            }
            // A blank join falls back to the single category value. Only a non-blank join is also
            // written into categorys, as a side effect of building the row.
            if (_categories != null && !_categories.trim().isEmpty()) {
                categorys = _categories;
                values.put(CATEGORIES, _categories);
            } else {
                values.put(CATEGORIES, category);
            }

            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Returns categorys, which stays null until getContentValues or fromCursor sets it.
     */
    public String getCategories() {
        return categorys;
    }

    /**
     * Reads the row the cursor is on now and does not move it, so the caller drives iteration. The
     * author comes straight from the AUTHOR column, while admin and the categories list stay null.
     * Any exception gives null.
     */
    public static News fromCursor(Cursor cursor) {
        try {
            News news = new News();
            news.id = cursor.getInt(cursor.getColumnIndex(ID));
            news.title = cursor.getString(cursor.getColumnIndex(TITLE));
            news.content = cursor.getString(cursor.getColumnIndex(CONTENT));
            news.category = cursor.getString(cursor.getColumnIndex(CATEGORY));
            news.main_picture = cursor.getString(cursor.getColumnIndex(MAIN_PICTURE));
            news.secondary_picture = cursor.getString(cursor.getColumnIndex(SECOND_PICTURE));
            news.created_at = cursor.getString(cursor.getColumnIndex(CREATED_AT));
            news.updated_at = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
            news.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
            news.youtube_code = cursor.getString(cursor.getColumnIndex(YOUTUBE_CODE));
            news.video_code = cursor.getString(cursor.getColumnIndex(VIDEO_CODE));
            news.video_kind = cursor.getString(cursor.getColumnIndex(VIDEO_KIND));
            news.video_url = cursor.getString(cursor.getColumnIndex(VIDEO_URL));
            news.categorys = cursor.getString(cursor.getColumnIndex(CATEGORIES));
            news.website = cursor.getString(cursor.getColumnIndex(WEBSITE));
            news.url = cursor.getString(cursor.getColumnIndex(URL));
            news.url_title = cursor.getString(cursor.getColumnIndex(URL_TITLE));

            return news;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Android uses this to rebuild News objects from a Parcel; createFromParcel delegates to the
     * Parcel constructor and returns null if that throws.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            try {
                return new News(in);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }

        @Override
        public News[] newArray(int size) {
            try {
                return new News[size];
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }
    };

    /**
     * The write order must match the read order in News(Parcel in) field for field, since a Parcel
     * has no names. admin, categories and categorys are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(category);
            dest.writeString(created_at);
            dest.writeString(main_picture);
            dest.writeString(secondary_picture);
            dest.writeString(author);

            dest.writeString(youtube_code);
            dest.writeString(video_code);
            dest.writeString(video_kind);
            dest.writeString(video_url);
            dest.writeString(updated_at);
            dest.writeString(website);
            dest.writeString(url);
            dest.writeString(url_title);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; an added field must go in
     * the same place in both methods.
     */
    public News(Parcel in) {
        try {
            id = in.readInt();
            title = in.readString();
            content = in.readString();
            category = in.readString();
            created_at = in.readString();
            main_picture = in.readString();
            secondary_picture = in.readString();
            author = in.readString();

            youtube_code = in.readString();
            video_code = in.readString();
            video_kind = in.readString();
            video_url = in.readString();
            updated_at = in.readString();
            website = in.readString();
            url = in.readString();
            url_title = in.readString();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Collects every row in the order the cursor returned by getAllUpdatedDesc gives. A row that
     * fromCursor fails on is added as null. An empty table gives an empty list, and so does any
     * exception.
     */
    public static List<News> getAllNewsFromDb(Repository dbRepository) {
        try {
            Cursor cursor = dbRepository.getAllUpdatedDesc(TABLE_NAME);
            List<News> liste = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    News news = fromCursor(cursor);
                    liste.add(news);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return liste;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return new ArrayList<>();
    }

    /**
     * Passes the CATEGORIES column, cat and UPDATED_AT to the repository, which selects and orders
     * the rows. That column holds the joined label text written by getContentValues, or the single
     * category when there were no labels.
     */
    public static List<News> getAllNewsByCategoryFromDb(Repository dbRepository, String cat) {
        try {
            Cursor cursor = dbRepository.getWithContainedStringParamDesc(TABLE_NAME, CATEGORIES, cat, UPDATED_AT);
            List<News> liste = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    News news = fromCursor(cursor);
                    liste.add(news);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return liste;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        try {
            return "News{" +
                    "admin=" + admin +
                    ", id=" + id +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", category='" + category + '\'' +
                    ", created_at='" + created_at + '\'' +
                    ", main_picture='" + main_picture + '\'' +
                    ", secondary_picture='" + secondary_picture + '\'' +
                    ", author='" + author + '\'' +
                    ", categories=" + categories +
                    ", categorys='" + categorys + '\'' +
                    ", updated_at='" + updated_at + '\'' +
                    ", youtube_code='" + youtube_code + '\'' +
                    ", video_code='" + video_code + '\'' +
                    ", video_url='" + video_url + '\'' +
                    ", video_kind='" + video_kind + '\'' +
                    ", website='" + website + '\'' +
                    ", url='" + url + '\'' +
                    ", url_title='" + url_title + '\'' +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * Two news items are equal when their ids match, whatever their other fields hold. An argument
     * that is not a News throws a ClassCastException, which is caught, so the method returns
     * false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            return (o != null && (((News) o).id == this.id));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    /**
     * Uses the id alone, matching equals, so equal items hash alike in sets and maps.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
