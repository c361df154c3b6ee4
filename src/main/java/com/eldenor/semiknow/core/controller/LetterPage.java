/*
 * Builds the letter tab: a header with message and contacts labels, a tool button, and a
 * ViewPager2 holding the message list. onViewCreated installs the insets listener, binds views and
 * fills the pager in that order, because initPager's callback uses fields that bindViews sets. The
 * tool button opens a bubble popup. Its group entry posts a request whose reply goes to
 * CreateGroupCallback. Its scan entry requests PermissionUtils' group 2 through PermissionX before
 * opening ScanCodeActivity.
 */
package com.eldenor.semiknow.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListAdapter;
import app.endpoints.ServerUrls;
import app.http.RequestHelper;
import app.dialog.PermissionDialog;
import app.letter.LetterMessageFragment;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.letter.search.SearchChatActivity;
import com.eldenor.semiknow.core.mine.scan.ScanCodeActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BubbleAttachPopupView;



import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.permissionx.guolindev.PermissionX;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;

public class LetterPage extends BaseFragment implements View.OnClickListener {
    /**
     * Shared with CreateGroupCallback, which logs with it, and passed as the request tag for the
     * chat-limit call.
     */
    public static final String TAG = "CXC_" + LetterPage.class.getSimpleName();

    public AppCompatTextView messagePressed;
    public AppCompatTextView messageNormal;
    public View messageIndicator;
    public AppCompatTextView contactsPressed;
    public AppCompatTextView contactsNormal;
    public View contactsIndicator;
    public ViewPager2 viewPager;

    /**
     * The pager adapter is built over this list; pages are only added in initPager, so a second
     * call would add the message page again.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    /**
     * Entry point used by the popup's scan item; it just forwards to the private permission
     * request.
     */
    public static void openScan(final LetterPage page) {
        page.requestScanPermission();
    }

    private void requestScanPermission() {
        // A reason dialog built from the denied list is shown before the system prompt. The result
        // callback opens the scanner only when every requested permission was granted, and
        // otherwise shows a toast pointing to settings.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(2))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((request, list, b) -> request.showRequestReasonDialog(new PermissionDialog(requireContext(), list, 2)))
                .request((allGranted, permissions, deniedPermissions) -> {
                    LogUtils.d(TAG, "onNext: " + allGranted);
                    if (allGranted) {
                        NavUtils.openActivity(requireContext(), ScanCodeActivity.class);
                    } else {
                        ToastUtils.shortMessage(requireContext(), "权限已禁止，可在设置中开启相机权限", false);
                    }
                });
    }

    /**
     * The letter tool popup (create a group, scan), attached to the tool button.
     */
    public void showToolPopup(View anchor) {
        new XPopup.Builder(requireContext()).atView(anchor).asCustom(new BubbleAttachPopupView(requireContext()) {
            @Override
            public boolean isShowUpToTarget() {
                return false;
            }

            @Override
            public int getImplLayoutId() {
                return R.layout.pop_letter_tool;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                AppCompatTextView group = findViewById(R.id.group_letter_tool_pop);
                AppCompatTextView scan = findViewById(R.id.scan_letter_tool_pop);

                // The group entry is set GONE, so the scan entry is the visible choice in this
                // popup.
                group.setVisibility(View.GONE);
                group.setOnClickListener(v -> {
                    // Inside this lambda, this is the popup, so the request is tied to it. The
                    // callback is put into the holder after post returns, and CreateGroupCallback
                    // receives the popup so that its onFinish can dismiss it.
                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.chatMaxNumUrl, LetterPage.TAG);
                    holder.callback = new CreateGroupCallback(LetterPage.this, this);
                });
                scan.setOnClickListener(v -> {
                    LetterPage.openScan(LetterPage.this);
                    // Scan closes the popup right away; the group path leaves closing to
                    // CreateGroupCallback.onFinish.
                    dismiss();
                });
            }
        }).show();
    }

    private void bindViews() {
        View search = rootView.findViewById(R.id.search_letter);
        messagePressed = rootView.findViewById(R.id.messagePressed_letter);
        messageNormal = rootView.findViewById(R.id.messageNormal_letter);
        messageIndicator = rootView.findViewById(R.id.messageIndicator_letter);
        contactsPressed = rootView.findViewById(R.id.contactsPressed_letter);
        contactsNormal = rootView.findViewById(R.id.contactsNormal_letter);
        contactsIndicator = rootView.findViewById(R.id.contactsIndicator_letter);
        viewPager = rootView.findViewById(R.id.viewPager2_letter);

        // Search and all contacts views are made invisible; only the plain message label and the
        // tool button get this listener.
        search.setVisibility(View.INVISIBLE);
        contactsPressed.setVisibility(View.INVISIBLE);
        contactsNormal.setVisibility(View.INVISIBLE);
        contactsIndicator.setVisibility(View.INVISIBLE);

        messageNormal.setOnClickListener(this);
        rootView.findViewById(R.id.tool_letter).setOnClickListener(this);
    }

    private void initPager() {
        LetterMessageFragment messageFragment = new LetterMessageFragment();

        fragments.add(messageFragment);

        FragmentListAdapter pagerAdapter = new FragmentListAdapter(requireActivity(), fragments);

        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Case 0 shows the highlighted message label and indicator and hides the plain
                // label; case 1 does the reverse.
                switch (position) {
                    case 0:
                        messagePressed.setVisibility(View.VISIBLE);
                        messageNormal.setVisibility(View.INVISIBLE);
                        messageIndicator.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        messagePressed.setVisibility(View.INVISIBLE);
                        messageNormal.setVisibility(View.VISIBLE);
                        messageIndicator.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The top inset becomes the height of the spacer rather than padding, so the header sits below
     * the status bar or cutout. The left and right insets become side padding. For example, insets
     * of left 0, top 96 and right 0 give a 96 px spacer and no side padding. The insets are
     * returned unconsumed, so child views still receive them.
     */
    public void applyWindowInsets() {
        View rootView = this.rootView;
        Space space = rootView.findViewById(R.id.space_letter);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(sys.left, 0, sys.right, 0);
            final ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
            layoutParams.height = sys.top;
            space.setLayoutParams(layoutParams);
            return insets;
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each header id maps to one action: the plain labels pick a pager position, search opens
        // SearchChatActivity, and tool opens the popup anchored to the tapped view.
        if (id == R.id.messageNormal_letter) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.contactsNormal_letter) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.search_letter) {
            NavUtils.openActivity(requireContext(), SearchChatActivity.class);
        } else if (id == R.id.tool_letter) {
            showToolPopup(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited rootView field, which bindViews and applyWindowInsets both read.
        rootView = inflater.inflate(R.layout.page_letter, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The insets listener is installed before the pager exists; it only touches the root and
        // the spacer.
        applyWindowInsets();
        bindViews();
        initPager();
    }
}
