/*
 * Maps the content type set in the type_app string resource to asset folder names and to device
 * installation paths, and checks whether bundled assets for that type exist. The constructor
 * parses the type and loads the link array. getExtractPath, getInstallationPath and
 * isFileInDirectory all branch on that parsed value, and isFileInDirectory lists the asset folders
 * that getExtractPath returns.
 */
package com.elrovex.pixelmons.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.elrovex.pixelmons.R;

import java.io.IOException;
import java.util.ArrayList;

public class TypeApp {

    public static final int MAP = 1;
    public static final int TEXTURE = 2;
    public static final int ADDON = 3;
    public static final int ADDON_AND_TEXTURE = 4;
    public static final int COMPILED = 5;
    public static final int DOWNLOAD = 6;

    public final String EXTRACT_PATH_MAP = "minecraftWorlds";
    public final String EXTRACT_PATH_TEXTURE = "resource_packs";
    public final String EXTRACT_PATH_ADDON = "behavior_packs";
    public final String EXTRACT_PATH_COMPILED = "compiled";
    public final String EXTRACT_PATH_DOWNLOAD = "download";

    public final String INSTALLATION_PATH_MAP = "/games/com.mojang/minecraftWorlds";
    public final String INSTALLATION_PATH_TEXTURE = "/games/com.mojang/resource_packs";
    public final String INSTALLATION_PATH_ADDON = "/games/com.mojang/behavior_packs";
    public final String INSTALLATION_PATH_DOWNLOAD = "/download";

    private ArrayList<String> mLink = new ArrayList<>();
    private int mType;
    private Context mContext;

    public TypeApp(Context context) {
        mContext = context;
        // Integer.parseInt throws NumberFormatException if the resource is not a whole number;
        // values outside 1 to 6 match no case below.
        mType = Integer.parseInt(context.getResources().getString(R.string.type_app));
        setLink();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int getType() {
        return mType;
    }

    public ArrayList<String> getLink() {
        return mLink;
    }

    /**
     * Appends rather than replaces, so a second call leaves each link in mLink twice.
     */
    public void setLink() {
        String[] link = mContext.getResources().getStringArray(R.array.link);
        for (int i = 0; i < link.length; i++) {
            mLink.add(link[i]);
        }
    }

    public ArrayList<String> getExtractPath() {
        ArrayList<String> path = new ArrayList<>();

        // Only ADDON_AND_TEXTURE yields two entries, with resource packs first; an unrecognized
        // type returns an empty list.
        switch (this.mType) {
            case MAP:
                path.add(EXTRACT_PATH_MAP);
                break;
            case TEXTURE:
                path.add(EXTRACT_PATH_TEXTURE);
                break;
            case ADDON:
                path.add(EXTRACT_PATH_ADDON);
                break;
            case ADDON_AND_TEXTURE:
                path.add(EXTRACT_PATH_TEXTURE);
                path.add(EXTRACT_PATH_ADDON);
                break;
            case COMPILED:
                path.add(EXTRACT_PATH_COMPILED);
                break;
            case DOWNLOAD:
                path.add(EXTRACT_PATH_DOWNLOAD);
                break;
        }
        return path;
    }

    public String getInstallationPath() {
        String path = null;

        // COMPILED, ADDON_AND_TEXTURE and unrecognized types match no case, so null is returned
        // for them.
        switch (this.mType) {

            case MAP:
                path = INSTALLATION_PATH_MAP;
                break;
            case TEXTURE:
                path = INSTALLATION_PATH_TEXTURE;
                break;
            case ADDON:
                path = INSTALLATION_PATH_ADDON;
                break;
            case DOWNLOAD:
                path = INSTALLATION_PATH_DOWNLOAD;
                break;
        }
        return path;
    }

    public boolean isFileInDirectory() {
        AssetManager asset = mContext.getAssets();

        try {
            // Both folders must be non-empty, so they are listed directly rather than through the
            // first extract path.
            if (mType == ADDON_AND_TEXTURE) {
                String[] behaviorPacks = asset.list(EXTRACT_PATH_ADDON);
                String[] resourcePacks = asset.list(EXTRACT_PATH_TEXTURE);

                return behaviorPacks.length > 0 && resourcePacks.length > 0;
            } else {
                // For an unrecognized type the list is empty, and get(0) throws
                // IndexOutOfBoundsException, which the catch below does not handle.
                String[] files = asset.list(getExtractPath().get(0));
                return files.length > 0;
            }
        } catch (IOException e) {
            // A failed listing counts as no files present.
            e.printStackTrace();
            return false;
        }
    }
}
