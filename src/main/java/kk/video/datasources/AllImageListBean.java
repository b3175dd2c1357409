/*
 * Holds the references it is given without copying them. Both fields stay null until set, so
 * callers set the child list before reading its size.
 */
package kk.video.datasources;

import java.util.ArrayList;

/**
 * One folder and the files it holds.
 */
public class AllImageListBean {

    private String foldername;
    private ArrayList<ImageListBean> childList;

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public ArrayList<ImageListBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ImageListBean> childList) {
        this.childList = childList;
    }
}
