package tool;

import java.util.ArrayList;

import app.ui.BaseFragment;

/**
 * Makes one page of the circle tools pager (CirclePage, CircleInfoActivity).
 */
public class ToolListFactory {

    /**
     * A page showing the given tool types (1 to 10, see ToolsAdapter) of circle circleId. isJoin
     * is handed to the tool screens, which offer posting only to members.
     */
    public static BaseFragment create(int circleId, ArrayList<Integer> tools, boolean isJoin) {
        return ToolListFragment.newInstance(circleId, tools, isJoin);
    }
}
