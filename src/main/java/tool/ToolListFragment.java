/*
 * Shows one page of a circle's tools in a two-column grid and opens the matching screen when a
 * card is tapped. newInstance packs circleId, the tool types and the membership flag into the
 * arguments bundle, and onCreate reads them back into the fields. onCreateView gives the tool list
 * to ToolsAdapter and registers this fragment as its click listener. onToolClick passes circleId
 * and isJoin on to the opened activity. Because the values live in the arguments, they come back
 * when the system recreates the fragment.
 */
package tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseActivity;
import com.eldenor.semiknow.core.circle.tools.help.CircleHelpActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineActivity;
import com.eldenor.semiknow.core.circle.tools.talk.CircleTalkActivity;

import java.util.ArrayList;

import app.adapter.ToolsAdapter;
import app.ui.BaseFragment;

/**
 * One page of the circle tools pager: the tool cards of ToolsAdapter side by side. A tap opens the
 * tool's screen for this circle: 1 the course schedule, 8 the talk, 9 help, 10 the sideline tasks.
 * The other tools have no screen in this app, so their cards do nothing.
 */
public class ToolListFragment extends BaseFragment implements ToolsAdapter.OnToolClickListener {
    private int circleId;
    private boolean isJoin;
    /**
     * Null when the fragment has no arguments; it is handed to ToolsAdapter in that state.
     */
    private ArrayList<Integer> tools;

    public static ToolListFragment newInstance(int circleId, ArrayList<Integer> tools, boolean isJoin) {
        ToolListFragment fragment = new ToolListFragment();
        Bundle args = new Bundle();
        args.putInt("circleId", circleId);
        args.putIntegerArrayList("tools", tools);
        args.putBoolean("isJoin", isJoin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, circleId stays 0, isJoin stays false and tools stays null.
        if (args != null) {
            circleId = args.getInt("circleId");
            isJoin = args.getBoolean("isJoin");
            tools = args.getIntegerArrayList("tools");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView field as well as returned.
        rootView = inflater.inflate(R.layout.fragment_circle_tools, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_tools_circle);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        ToolsAdapter adapter = new ToolsAdapter(tools);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onToolClick(View v, int position, int toolType) {
        Class<?> screen;
        // Only types 1, 8, 9 and 10 have a screen. For any other type, e.g. 3, the method returns
        // before an Intent is built, so the tap does nothing.
        switch (toolType) {
            case 1:
                screen = CircleCourseActivity.class;
                break;
            case 8:
                screen = CircleTalkActivity.class;
                break;
            case 9:
                screen = CircleHelpActivity.class;
                break;
            case 10:
                screen = CircleSidelineActivity.class;
                break;
            default:
                return;
        }
        Intent intent = new Intent(requireContext(), screen);
        // The extras use the same key names as the arguments bundle, carrying this page's circleId
        // and isJoin.
        intent.putExtra("circleId", circleId);
        intent.putExtra("isJoin", isJoin);
        startActivity(intent);
    }
}
