/*
 * Binds a mixed list of user rows, section headers and post rows into a RecyclerView, choosing one
 * of six row layouts from each item's own view type. onCreateViewHolder inflates a layout for the
 * type and wraps it in a holder that caches its child views. onBindViewHolder then picks a bind
 * path by the holder's class and calls private helpers for the avatar, name, badges, text,
 * counters and media. Grid cell sizes are computed once in the constructor from the screen width
 * and dimension resources, and every row shares one Glide request manager and one pair of Calendar
 * instances. Row clicks reach the listener set with setOnItemClickListener through
 * ItemClickHandler, and a row only becomes clickable if that listener was set before the row was
 * bound.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.RichTeenagerUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.view.NonTouchRecyclerView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TeenagerPostListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for every row. The caller's list is kept by reference, not copied, so the
     * caller can add entries and then report them with notifyItemsAppended. A null argument gives
     * a new empty list instead.
     */
    public final List<PostListBaseBean> items;
    /**
     * Gap in pixels between grid cells, read from small_margin. Cell sizing subtracts it once for
     * two columns and twice for three, and it is passed to each PostImageAdapter.
     */
    public final int smallMargin;
    /**
     * Glide options from GlideOptionsUtils, applied to every avatar load in loadHead.
     */
    public final BaseRequestOptions circleImageOptions;
    /**
     * Created once and passed, together with compareCalendar, to the time formatter on every bind.
     * This class never resets either instance itself.
     */
    public final Calendar currentCalendar;
    public final Calendar compareCalendar;
    /**
     * Kept for colour lookups and for building each grid's layout manager and image adapter.
     */
    public final Context context;
    /**
     * Side length in pixels of one cell in a two-column grid; threeColumnImageSize below is the
     * same for three columns. Both are fixed at construction, so they are not recomputed for later
     * changes in screen width.
     */
    public final int twoColumnImageSize;
    public final int threeColumnImageSize;
    /**
     * Glide manager tied to the constructor's Context. Avatar, single-image, three-image and grid
     * loads all share it.
     */
    public final RequestManager glideManager;
    /**
     * Read when a row is bound: the row gets a click handler only if this is non-null at that
     * moment.
     */
    public OnItemClickListener clickListener;

    /**
     * Derives cell sizes from the display width. For a width of 1080 px, post_margin 30 and
     * small_margin 10: contentWidth is 1080 - 60 = 1020, a two-column cell is (1020 - 10) / 2 =
     * 505, and a three-column cell is (1020 - 20) / 3 = 333, with integer division dropping the
     * remainder.
     */
    public TeenagerPostListAdapter(Context context, List<PostListBaseBean> postList) {
        if(postList != null){
            items = postList;
        }else{
            items = new ArrayList<>();
        }
        this.context = context;
        this.currentCalendar = Calendar.getInstance();
        this.compareCalendar = Calendar.getInstance();
        // The post margin is doubled because it is taken off both sides of the screen width.
        final int marginTotal = context.getResources().getDimensionPixelSize(R.dimen.post_margin) * 2;
        final int contentWidth = context.getResources().getDisplayMetrics().widthPixels - marginTotal;
        this.smallMargin = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        this.twoColumnImageSize = (contentWidth - smallMargin) / 2;
        this.threeColumnImageSize = (contentWidth - smallMargin * 2) / 3;
        this.circleImageOptions = GlideOptionsUtils.CircleImageOptions();
        this.glideManager = Glide.with(context);
    }

    /**
     * Shows the avatar for headUrl cropped to a circle. The default head drawable is shown while
     * loading and again if the load fails.
     */
    private void loadHead(AppCompatImageView head, String headUrl) {
        if (!TextUtils.isEmpty(headUrl)) {
            glideManager.load(headUrl)
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleImageOptions)
                    .into(head);
        } else {
            // Clearing first cancels any request still pending on this recycled view, so an
            // earlier row's avatar cannot arrive after the default is shown.
            glideManager.clear(head);
            // With the image drawable removed, the default head shows as the view's background
            // rather than as its image.
            head.setImageDrawable(null);
            head.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    /**
     * The serial gets an ID label with a full-width colon in front of it: serial 1024 is shown as
     * ID：1024.
     */
    private void bindUserInfo(AppCompatTextView serial, AppCompatTextView name, PostListBaseBean item) {
        name.setText(item.getName());
        serial.setText(String.format("ID：%s", item.getSerial()));
    }

    /**
     * Levels 1 to 7 map to their badge backgrounds. Any other value leaves the view's background
     * as it was, which includes a background set when the view was bound for an earlier row.
     */
    private void setLevelIcon(View level, int levelInt) {
        switch (levelInt) {
            case 1:
                level.setBackgroundResource(R.drawable.png_post_level_one);
                break;
            case 2:
                level.setBackgroundResource(R.drawable.png_post_level_two);
                break;
            case 3:
                level.setBackgroundResource(R.drawable.png_post_level_three);
                break;
            case 4:
                level.setBackgroundResource(R.drawable.png_post_level_four);
                break;
            case 5:
                level.setBackgroundResource(R.drawable.png_post_level_five);
                break;
            case 6:
                level.setBackgroundResource(R.drawable.png_post_level_six);
                break;
            case 7:
                level.setBackgroundResource(R.drawable.png_post_level_seven);
                break;
            default:
                break;
        }
    }

    /**
     * Identities 1 to 3 each show their badge. Every other value hides the view with GONE so it
     * takes no space. Each matching case sets VISIBLE again because a recycled view may have been
     * hidden by an earlier row.
     */
    private void setIdentityIcon(View identity, int identityInt) {
        switch (identityInt) {
            case 1:
                identity.setVisibility(View.VISIBLE);
                identity.setBackgroundResource(R.drawable.png_identity_small_one);
                break;
            case 2:
                identity.setVisibility(View.VISIBLE);
                identity.setBackgroundResource(R.drawable.png_identity_small_two);
                break;
            case 3:
                identity.setVisibility(View.VISIBLE);
                identity.setBackgroundResource(R.drawable.png_identity_small_three);
                break;
            default:
                identity.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the text part that all post layouts share: name, relative time, optional title, rich
     * content, like state and the three counters. onBindViewHolder calls it for every post layout,
     * after the click handler is set and the avatar load has started.
     */
    private void bindContentViews(AppCompatTextView name,
                                  AppCompatTextView time,
                                  AppCompatTextView title,
                                  AppCompatTextView content,
                                  AppCompatTextView browseNum,
                                  View likesIcon,
                                  AppCompatTextView likesNum,
                                  AppCompatTextView commentNum,
                                  PostListBaseBean item) {
        name.setText(item.getName());
        // The formatter receives the two shared Calendar instances together with the post's time
        // value.
        time.setText(TimeFormatUtils.getInstance().getTimeStateNew2(currentCalendar, compareCalendar, item.getTime()));
        // Only postCard 2 can show a title, and its content uses fontColor_black2. Every other
        // value hides the title and uses fontColor_black1 for the content.
        if(item.getPostCard() == 2){
            if(TextUtils.isEmpty(item.getTitle())){
                title.setVisibility(View.GONE);
            }else{
                title.setVisibility(View.VISIBLE);
                // Line breaks are removed so the title reads as one line; for example A\nB becomes
                // AB.
                title.setText(item.getTitle().replace("\n", ""));
            }
            content.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black2));
        }else{
            title.setVisibility(View.GONE);
            content.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
        }
        // Tags count as content here, so a post with tags but no text still shows the content
        // view.
        final String[] tagArray = item.getTags();
        // The content view is hidden only when the text is empty and there are no tags, whether
        // the tag array is null or of length zero.
        if (TextUtils.isEmpty(item.getContent()) && (tagArray == null || tagArray.length == 0)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            // The map of mentioned users goes to the rich-text parser unchanged, along with the
            // tag array.
            final Map<String, String> atUserMap = item.getAtUserMap();
            // Newlines are removed before parsing. RichTeenagerUtils then combines the text, the
            // mentioned-user map and the tags into what the view shows.
            content.setText(RichTeenagerUtils.parseRichText(context, item.getContent().replace("\n", ""), atUserMap, tagArray));
        }

        // Both branches set the icon and the colour, so a recycled row never keeps the previous
        // row's like state.
        if (item.isLike()) {
            likesIcon.setBackgroundResource(R.drawable.png_post_item_likes_pressed);
            likesNum.setTextColor(ContextCompat.getColor(context, R.color.generic_theme));
        } else {
            likesIcon.setBackgroundResource(R.drawable.png_post_item_likes_normal);
            likesNum.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black3));
        }
        // Browse, like and comment counts all go through NumberFormatUtils rather than being shown
        // raw.
        browseNum.setText(NumberFormatUtils.getTenThousandOfANumber(item.getBrowse()));
        likesNum.setText(NumberFormatUtils.getTenThousandOfANumber(item.getLikes()));
        commentNum.setText(NumberFormatUtils.getTenThousandOfANumber(item.getComment()));
    }

    /**
     * Gives a user row a click handler that carries the bind-time position, post id, user id, view
     * type and postCard. If no listener is set, no handler is attached.
     */
    private void bindClickListener(View itemView,
                                   PostListBaseBean item,
                                   int position) {
        final int itemType = item.getItemViewType();
        if(clickListener != null){
            itemView.setOnClickListener(new ItemClickHandler(position, item.getPostId(), item.getUserId(), itemType, item.getPostCard()));
        }
    }

    /**
     * Used by every post layout. It attaches the same click handler as bindClickListener, then
     * hides the circle layout, the more button and the follow button with GONE, so this list never
     * shows them and they take no space.
     */
    public final void hideSecondaryViews(View itemView,
                                    AppCompatTextView follow,
                                    View moreView,
                                    LinearLayout circleLayout,
                                    PostListBaseBean item,
                                    int position) {
        final int itemType = item.getItemViewType();
        if(clickListener != null){
            itemView.setOnClickListener(new ItemClickHandler(position, item.getPostId(), item.getUserId(), itemType, item.getPostCard()));
        }
        circleLayout.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        follow.setVisibility(View.GONE);
    }

    /**
     * Shows one image at the size stored in its params and toggles the play marker. Using
     * INVISIBLE rather than GONE keeps the marker's space in the layout for posts that are not
     * videos.
     */
    private void bindVideo(PostListBaseBean.ImageParams imageParams,
                                   AppCompatImageView image,
                                   View playVideo,
                                   boolean isVideo) {
        playVideo.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        // The int casts truncate, so any fractional size loses its fraction before it becomes a
        // pixel dimension.
        final int imageWidth = (int) imageParams.getWidth();
        final int imageHeight = (int) imageParams.getHeight();
        // The layout params are changed in place and set back, so the view is laid out at the new
        // size before Glide loads into it.
        ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
        imageLayoutParams.width = imageWidth;
        imageLayoutParams.height = imageHeight;
        image.setLayoutParams(imageLayoutParams);
        image.setVisibility(View.VISIBLE);
        // The image loads by URL with no placeholder and no error drawable.
        glideManager.load(imageParams.getUrl()).into(image);
    }

    /**
     * Sizes the nested grid to fit its rows and sets a fresh GridLayoutManager and
     * PostImageAdapter on every bind. Two and four images use two columns. Five, six and seven use
     * two rows of three. Any other count, including 0, 1, 3, 8 or more, gets a fixed three rows of
     * three. With the constructor example, four images give 505 * 2 + 10 = 1020 px and the default
     * gives 333 * 3 + 10 * 2 = 1019 px.
     */
    private void bindImageGrid(List<PostListBaseBean.ImageParams> imageList,
                                          int imageMore,
                                          RecyclerView imageGrid) {
        ViewGroup.LayoutParams gridViewLayoutParams = imageGrid.getLayoutParams();
        GridLayoutManager layoutManager;
        PostImageAdapter adapter;
        // The switch uses the original size, before the seven-image case trims the list.
        switch (imageList.size()) {
            case 2:
                // A single row of two cells, so the height is one cell with no gap.
                gridViewLayoutParams.height = twoColumnImageSize;
                layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
                // The final argument is 0 for two, four, five and six images and 1 for seven. Only
                // the default case passes imageMore through.
                adapter = new PostImageAdapter(context, imageList, glideManager, smallMargin, twoColumnImageSize, 0);
                break;
            case 4:
                // Two rows of cells plus the one gap between them.
                gridViewLayoutParams.height = twoColumnImageSize * 2 + smallMargin;
                layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
                adapter = new PostImageAdapter(context, imageList, glideManager, smallMargin, twoColumnImageSize, 0);
                break;
            case 5:
            case 6:
                gridViewLayoutParams.height = threeColumnImageSize * 2 + smallMargin;
                // Three columns at the three-column cell size, two rows high.
                layoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
                adapter = new PostImageAdapter(context, imageList, glideManager, smallMargin, threeColumnImageSize, 0);
                break;
            case 7:
                // The seventh image is dropped so the grid fits two rows of three
                imageList = new ArrayList<>(imageList.subList(0, imageList.size() - 1));
                // The trimmed list is a new ArrayList, so the item's own image list keeps all
                // seven entries.
                gridViewLayoutParams.height = threeColumnImageSize * 2 + smallMargin;
                layoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
                adapter = new PostImageAdapter(context, imageList, glideManager, smallMargin, threeColumnImageSize, 1);
                break;
            default:
                // Three rows of cells plus the two gaps between them.
                gridViewLayoutParams.height = threeColumnImageSize * 3 + smallMargin * 2;
                layoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
                adapter = new PostImageAdapter(context, imageList, glideManager, smallMargin, threeColumnImageSize, imageMore);
        }
        // Height, visibility, layout manager and adapter are all reset on every bind, because the
        // same grid view is reused for rows with different image counts.
        imageGrid.setLayoutParams(gridViewLayoutParams);
        imageGrid.setVisibility(View.VISIBLE);
        imageGrid.setLayoutManager(layoutManager);
        imageGrid.setAdapter(adapter);
    }

    /**
     * Loads the first three image URLs into the three fixed views. The list needs at least three
     * entries, and any entries after the third are ignored.
     */
    private void bindThreeImages(List<PostListBaseBean.ImageParams> imageList,
                                            AppCompatImageView image1,
                                            AppCompatImageView image2,
                                            AppCompatImageView image3) {
        // Each into() call replaces any request Glide already holds for that view, so a recycled
        // slot shows only the current row's image.
        glideManager.load(imageList.get(0).getUrl()).into(image1);
        glideManager.load(imageList.get(1).getUrl()).into(image2);
        glideManager.load(imageList.get(2).getUrl()).into(image3);
    }

    /**
     * Binds a section header row and gives it the same click handler as other rows. Types 11 and
     * 22 show a fixed label and make the more view INVISIBLE. Type 33 hides the label and shows
     * only the more view. There is no default case, but onCreateViewHolder creates this holder
     * only for these three types.
     */
    private void bindTypeLabel(View itemView,
                                       AppCompatTextView titleView,
                                       AppCompatTextView moreView,
                               PostListBaseBean item,
                                       int position) {
        final int itemType = item.getItemViewType();
        if(clickListener != null){
            itemView.setOnClickListener(new ItemClickHandler(position, item.getPostId(), item.getUserId(), itemType, item.getPostCard()));
        }
        switch (itemType) {
            case 11:
                titleView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.INVISIBLE);
                titleView.setText("用户");
                break;
            case 22:
                titleView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.INVISIBLE);
                titleView.setText("帖子");
                break;
            case 33:
                titleView.setVisibility(View.INVISIBLE);
                moreView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The warning view is shown only for status 1. Every other status hides it with GONE.
     */
    public final void setStatusVisibility(AppCompatTextView warn, int status) {
        warn.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Call this after the new items are already in the shared list. The argument is the number of
     * appended items, counted back from the end of the list. With 10 items plus 5 appended,
     * getItemCount is 15, so positions 10 to 14 are reported as inserted and then as changed.
     */
    public void notifyItemsAppended(int appendPosition) {
        notifyItemRangeInserted(getItemCount() - appendPosition, appendPosition);
        notifyItemRangeChanged(getItemCount() - appendPosition, appendPosition);
    }

    /**
     * Reports the whole data set as changed, so every visible row is rebound, and that includes
     * attaching click handlers if a listener has been set since.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count changes as soon as the caller changes the
        // list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so the bean's value decides which layout
        // onCreateViewHolder inflates.
        return items.get(position).getItemViewType();
    }

    /**
     * Dispatches on the holder's class rather than on the view type, because the holder reflects
     * the layout that was actually inflated. The four post holders bind in the same order: click
     * handler and hidden secondary views, avatar, text and counters, level and identity badges,
     * warning, then the holder's own media.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PostListBaseBean entity = items.get(position);
        if (viewHolder instanceof TitleViewHolder) {
            TitleViewHolder itemViewHolder = (TitleViewHolder) viewHolder;
            bindTypeLabel(viewHolder.itemView, TitleViewHolder.getTitleView(itemViewHolder), TitleViewHolder.getMoreView(itemViewHolder), entity, position);
        } else if (viewHolder instanceof UserViewHolder) {
            UserViewHolder itemViewHolder = (UserViewHolder) viewHolder;
            // User rows set their click handler through bindClickListener because they have no
            // follow, more or circle views to hide.
            bindClickListener(viewHolder.itemView, entity, position);
            loadHead(UserViewHolder.getHeadView(itemViewHolder), entity.getHead());
            bindUserInfo(UserViewHolder.getSerialView(itemViewHolder), UserViewHolder.getNameView(itemViewHolder), entity);
            setLevelIcon(UserViewHolder.getLevelView(itemViewHolder), entity.getLevel());
            setIdentityIcon(UserViewHolder.getIdentityView(itemViewHolder), entity.getIdentity());
        } else if (viewHolder instanceof ContentViewHolder) {
            ContentViewHolder itemViewHolder = (ContentViewHolder) viewHolder;
            hideSecondaryViews(viewHolder.itemView, ContentViewHolder.getFollowView(itemViewHolder), ContentViewHolder.getMoreView(itemViewHolder), ContentViewHolder.getCircleLayout(itemViewHolder), entity, position);
            loadHead(ContentViewHolder.getHeadView(itemViewHolder), entity.getHead());
            bindContentViews(ContentViewHolder.getNameView(itemViewHolder), ContentViewHolder.getTimeView(itemViewHolder), ContentViewHolder.getTitleView(itemViewHolder), ContentViewHolder.getContentView(itemViewHolder), ContentViewHolder.getBrowseNumView(itemViewHolder), ContentViewHolder.getLikesIconView(itemViewHolder), ContentViewHolder.getLikesNumView(itemViewHolder), ContentViewHolder.getCommentNumView(itemViewHolder), entity);
            setLevelIcon(ContentViewHolder.getLevelView(itemViewHolder), entity.getLevel());
            setIdentityIcon(ContentViewHolder.getIdentityView(itemViewHolder), entity.getIdentity());
            setStatusVisibility(ContentViewHolder.getWarnView(itemViewHolder), entity.getStatus());
        } else if (viewHolder instanceof MediaOneViewHolder) {
            MediaOneViewHolder itemViewHolder = (MediaOneViewHolder) viewHolder;
            hideSecondaryViews(viewHolder.itemView, MediaOneViewHolder.getFollowView(itemViewHolder), MediaOneViewHolder.getMoreView(itemViewHolder), MediaOneViewHolder.getCircleLayout(itemViewHolder), entity, position);
            loadHead(MediaOneViewHolder.getHeadView(itemViewHolder), entity.getHead());
            bindContentViews(MediaOneViewHolder.getNameView(itemViewHolder), MediaOneViewHolder.getTimeView(itemViewHolder), MediaOneViewHolder.getTitleView(itemViewHolder), MediaOneViewHolder.getContentView(itemViewHolder), MediaOneViewHolder.getBrowseNumView(itemViewHolder), MediaOneViewHolder.getLikesIconView(itemViewHolder), MediaOneViewHolder.getLikesNumView(itemViewHolder), MediaOneViewHolder.getCommentNumView(itemViewHolder), entity);
            setLevelIcon(MediaOneViewHolder.getLevelView(itemViewHolder), entity.getLevel());
            setIdentityIcon(MediaOneViewHolder.getIdentityView(itemViewHolder), entity.getIdentity());
            setStatusVisibility(MediaOneViewHolder.getWarnView(itemViewHolder), entity.getStatus());
            // Only the first image entry is used, so a single-media item needs at least one entry
            // in its image list.
            bindVideo(entity.getImageParams().get(0), MediaOneViewHolder.getImageView(itemViewHolder), MediaOneViewHolder.getVideoView(itemViewHolder), entity.isVideo());
        } else if (viewHolder instanceof MediaThreeViewHolder) {
            MediaThreeViewHolder itemViewHolder = (MediaThreeViewHolder) viewHolder;
            hideSecondaryViews(viewHolder.itemView, MediaThreeViewHolder.getFollowView(itemViewHolder), MediaThreeViewHolder.getMoreView(itemViewHolder), MediaThreeViewHolder.getCircleLayout(itemViewHolder), entity, position);
            loadHead(MediaThreeViewHolder.getHeadView(itemViewHolder), entity.getHead());
            bindContentViews(MediaThreeViewHolder.getNameView(itemViewHolder), MediaThreeViewHolder.getTimeView(itemViewHolder), MediaThreeViewHolder.getTitleView(itemViewHolder), MediaThreeViewHolder.getContentView(itemViewHolder), MediaThreeViewHolder.getBrowseNumView(itemViewHolder), MediaThreeViewHolder.getLikesIconView(itemViewHolder), MediaThreeViewHolder.getLikesNumView(itemViewHolder), MediaThreeViewHolder.getCommentNumView(itemViewHolder), entity);
            setLevelIcon(MediaThreeViewHolder.getLevelView(itemViewHolder), entity.getLevel());
            setIdentityIcon(MediaThreeViewHolder.getIdentityView(itemViewHolder), entity.getIdentity());
            setStatusVisibility(MediaThreeViewHolder.getWarnView(itemViewHolder), entity.getStatus());
            // The three-image layout reads the first three entries of the same image list the grid
            // uses.
            bindThreeImages(entity.getImageParams(), MediaThreeViewHolder.getImage1View(itemViewHolder), MediaThreeViewHolder.getImage2View(itemViewHolder), MediaThreeViewHolder.getImage3View(itemViewHolder));
        } else if (viewHolder instanceof GridViewHolder) {
            GridViewHolder itemViewHolder = (GridViewHolder) viewHolder;
            hideSecondaryViews(viewHolder.itemView, GridViewHolder.getFollowView(itemViewHolder), GridViewHolder.getMoreView(itemViewHolder), GridViewHolder.getCircleLayout(itemViewHolder), entity, position);
            loadHead(GridViewHolder.getHeadView(itemViewHolder), entity.getHead());
            bindContentViews(GridViewHolder.getNameView(itemViewHolder), GridViewHolder.getTimeView(itemViewHolder), GridViewHolder.getTitleView(itemViewHolder), GridViewHolder.getContentView(itemViewHolder), GridViewHolder.getBrowseNumView(itemViewHolder), GridViewHolder.getLikesIconView(itemViewHolder), GridViewHolder.getLikesNumView(itemViewHolder), GridViewHolder.getCommentNumView(itemViewHolder), entity);
            setLevelIcon(GridViewHolder.getLevelView(itemViewHolder), entity.getLevel());
            setIdentityIcon(GridViewHolder.getIdentityView(itemViewHolder), entity.getIdentity());
            setStatusVisibility(GridViewHolder.getWarnView(itemViewHolder), entity.getStatus());
            // The bean's imageMore is passed on, but bindImageGrid forwards it only for counts
            // outside 2 and 4 to 7.
            bindImageGrid(entity.getImageParams(), entity.getImageMore(), GridViewHolder.getGridView(itemViewHolder));
        }
    }

    /**
     * View type 0 is a user row; 11, 22 and 33 are headers; 2 is one media item; 3 is three
     * images; and 4 is an image grid. Every other type, 1 for example, uses the plain content
     * layout. Layouts are inflated with attachToRoot false, so the RecyclerView attaches them
     * itself while the parent's layout params still apply.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch(viewType){
            case 0:
                View user = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_base_user, viewGroup, false);
                viewHolder = new UserViewHolder(user);
                break;
            case 11:
            case 22:
            case 33:
                View title = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_base_title, viewGroup, false);
                viewHolder = new TitleViewHolder(title);
                break;
            case 2:
                View media_one = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_base_live_media_one, viewGroup, false);
                viewHolder = new MediaOneViewHolder(media_one);
                break;
            case 3:
                View media_three = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_base_live_media_three, viewGroup, false);
                viewHolder = new MediaThreeViewHolder(media_three);
                break;
            case 4:
                View grid = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_base_live_grid, viewGroup, false);
                viewHolder = new GridViewHolder(grid);
                break;
            default:
                View content = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_base_live_content, viewGroup, false);
                viewHolder = new ContentViewHolder(content);
        }
        return viewHolder;
    }

    /**
     * Caches the five child views of a user row, each looked up once by id when the holder is
     * created.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView nameView;
        public final AppCompatImageView headView;
        public final AppCompatTextView serialView;
        public final AppCompatImageView levelView;
        public final AppCompatImageView identityView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_base_user_post);
            nameView = itemView.findViewById(R.id.name_item_base_user_post);
            levelView = itemView.findViewById(R.id.level_item_base_user_post);
            identityView = itemView.findViewById(R.id.identity_item_base_user_post);
            serialView = itemView.findViewById(R.id.serial_item_base_user_post);
        }

        /**
         * The static accessors mirror the public fields, and onBindViewHolder reads the views
         * through them.
         */
        public static AppCompatTextView getNameView(UserViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatImageView getHeadView(UserViewHolder holder) {
            return holder.headView;
        }

        public static AppCompatTextView getSerialView(UserViewHolder holder) {
            return holder.serialView;
        }

        public static AppCompatImageView getLevelView(UserViewHolder holder) {
            return holder.levelView;
        }

        public static AppCompatImageView getIdentityView(UserViewHolder holder) {
            return holder.identityView;
        }
    }

    /**
     * Holds the label view and the more view of a header row, both filled by bindTypeLabel.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView titleView;
        public final AppCompatTextView moreView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleItem_item_base_title_post);
            moreView = itemView.findViewById(R.id.moreItem_item_base_title_post);
        }

        public static AppCompatTextView getTitleView(TitleViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getMoreView(TitleViewHolder holder) {
            return holder.moreView;
        }
    }

    /**
     * Caches the views of a text-only post row. The media and grid holders use the same ids, so
     * every post layout must define them, since findViewById returns null for any id a layout
     * lacks.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView headView;
        public final AppCompatTextView timeView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView titleView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView browseNumView;
        public final AppCompatTextView likesNumView;
        public final AppCompatTextView commentNumView;
        public final View likesIconView;
        public final AppCompatTextView warnView;
        public final View moreView;
        public final AppCompatTextView followView;
        public final View levelView;
        public final View identityView;
        public final LinearLayout circleLayout;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_base_live_post);
            nameView = itemView.findViewById(R.id.name_item_base_live_post);
            levelView = itemView.findViewById(R.id.level_item_base_live_post);
            identityView = itemView.findViewById(R.id.identity_item_base_live_post);
            timeView = itemView.findViewById(R.id.time_item_base_live_post);
            followView = itemView.findViewById(R.id.follow_item_base_live_post);
            moreView = itemView.findViewById(R.id.more_item_base_live_post);
            circleLayout = itemView.findViewById(R.id.circleItem_item_base_live_post);
            titleView = itemView.findViewById(R.id.title_item_base_live_post);
            contentView = itemView.findViewById(R.id.content_item_base_live_post);
            browseNumView = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesIconView = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            likesNumView = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNumView = itemView.findViewById(R.id.commentNum_item_base_live_post);
            warnView = itemView.findViewById(R.id.warn_item_base_live_post);
        }

        /**
         * These accessors are static and take the holder, like those of the other holders, so the
         * binding code reads every layout the same way.
         */
        public static AppCompatImageView getHeadView(ContentViewHolder holder) {
            return holder.headView;
        }

        public static AppCompatTextView getNameView(ContentViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatTextView getTimeView(ContentViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getTitleView(ContentViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(ContentViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getBrowseNumView(ContentViewHolder holder) {
            return holder.browseNumView;
        }

        public static View getLikesIconView(ContentViewHolder holder) {
            return holder.likesIconView;
        }

        public static AppCompatTextView getLikesNumView(ContentViewHolder holder) {
            return holder.likesNumView;
        }

        public static AppCompatTextView getCommentNumView(ContentViewHolder holder) {
            return holder.commentNumView;
        }

        public static View getLevelView(ContentViewHolder holder) {
            return holder.levelView;
        }

        public static View getIdentityView(ContentViewHolder holder) {
            return holder.identityView;
        }

        public static AppCompatTextView getWarnView(ContentViewHolder holder) {
            return holder.warnView;
        }

        public static AppCompatTextView getFollowView(ContentViewHolder holder) {
            return holder.followView;
        }

        public static View getMoreView(ContentViewHolder holder) {
            return holder.moreView;
        }

        public static LinearLayout getCircleLayout(ContentViewHolder holder) {
            return holder.circleLayout;
        }
    }

    /**
     * Holds the same views as ContentViewHolder, plus the single image and the video marker that
     * bindVideo fills.
     */
    public static class MediaOneViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView headView;
        public final AppCompatTextView timeView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView titleView;
        public final AppCompatTextView contentView;
        public final AppCompatImageView imageView;
        public final AppCompatTextView browseNumView;
        public final AppCompatTextView likesNumView;
        public final AppCompatTextView commentNumView;
        public final View likesIconView;
        public final View videoView;
        public final AppCompatTextView warnView;
        public final View moreView;
        public final AppCompatTextView followView;
        public final View levelView;
        public final View identityView;
        public final LinearLayout circleLayout;

        public MediaOneViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_base_live_post);
            nameView = itemView.findViewById(R.id.name_item_base_live_post);
            levelView = itemView.findViewById(R.id.level_item_base_live_post);
            identityView = itemView.findViewById(R.id.identity_item_base_live_post);
            timeView = itemView.findViewById(R.id.time_item_base_live_post);
            followView = itemView.findViewById(R.id.follow_item_base_live_post);
            moreView = itemView.findViewById(R.id.more_item_base_live_post);
            circleLayout = itemView.findViewById(R.id.circleItem_item_base_live_post);
            titleView = itemView.findViewById(R.id.title_item_base_live_post);
            contentView = itemView.findViewById(R.id.content_item_base_live_post);
            imageView = itemView.findViewById(R.id.image_item_base_live_post);
            videoView = itemView.findViewById(R.id.video_item_base_live_post);
            browseNumView = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesIconView = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            likesNumView = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNumView = itemView.findViewById(R.id.commentNum_item_base_live_post);
            warnView = itemView.findViewById(R.id.warn_item_base_live_post);
        }

        public static AppCompatImageView getHeadView(MediaOneViewHolder holder) {
            return holder.headView;
        }

        public static AppCompatTextView getNameView(MediaOneViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatTextView getTimeView(MediaOneViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getTitleView(MediaOneViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(MediaOneViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatImageView getImageView(MediaOneViewHolder holder) {
            return holder.imageView;
        }

        public static AppCompatTextView getBrowseNumView(MediaOneViewHolder holder) {
            return holder.browseNumView;
        }

        public static AppCompatTextView getLikesNumView(MediaOneViewHolder holder) {
            return holder.likesNumView;
        }

        public static AppCompatTextView getCommentNumView(MediaOneViewHolder holder) {
            return holder.commentNumView;
        }

        public static View getLikesIconView(MediaOneViewHolder holder) {
            return holder.likesIconView;
        }

        public static View getVideoView(MediaOneViewHolder holder) {
            return holder.videoView;
        }

        public static AppCompatTextView getWarnView(MediaOneViewHolder holder) {
            return holder.warnView;
        }

        public static View getLevelView(MediaOneViewHolder holder) {
            return holder.levelView;
        }

        public static View getIdentityView(MediaOneViewHolder holder) {
            return holder.identityView;
        }

        public static AppCompatTextView getFollowView(MediaOneViewHolder holder) {
            return holder.followView;
        }

        public static View getMoreView(MediaOneViewHolder holder) {
            return holder.moreView;
        }

        public static LinearLayout getCircleLayout(MediaOneViewHolder holder) {
            return holder.circleLayout;
        }
    }

    /**
     * Holds the same views as ContentViewHolder, plus three fixed image slots that bindThreeImages
     * fills.
     */
    public static class MediaThreeViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView headView;
        public final AppCompatTextView timeView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView titleView;
        public final AppCompatTextView contentView;
        public final AppCompatImageView image1View;
        public final AppCompatImageView image2View;
        public final AppCompatImageView image3View;
        public final AppCompatTextView browseNumView;
        public final AppCompatTextView likesNumView;
        public final AppCompatTextView commentNumView;
        public final View likesIconView;
        public final AppCompatTextView warnView;
        public final View moreView;
        public final AppCompatTextView followView;
        public final View levelView;
        public final View identityView;
        public final LinearLayout circleLayout;

        public MediaThreeViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_base_live_post);
            nameView = itemView.findViewById(R.id.name_item_base_live_post);
            levelView = itemView.findViewById(R.id.level_item_base_live_post);
            identityView = itemView.findViewById(R.id.identity_item_base_live_post);
            timeView = itemView.findViewById(R.id.time_item_base_live_post);
            followView = itemView.findViewById(R.id.follow_item_base_live_post);
            moreView = itemView.findViewById(R.id.more_item_base_live_post);
            circleLayout = itemView.findViewById(R.id.circleItem_item_base_live_post);
            titleView = itemView.findViewById(R.id.title_item_base_live_post);
            contentView = itemView.findViewById(R.id.content_item_base_live_post);
            image1View = itemView.findViewById(R.id.image1_item_base_live_post);
            image2View = itemView.findViewById(R.id.image2_item_base_live_post);
            image3View = itemView.findViewById(R.id.image3_item_base_live_post);
            browseNumView = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesIconView = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            likesNumView = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNumView = itemView.findViewById(R.id.commentNum_item_base_live_post);
            warnView = itemView.findViewById(R.id.warn_item_base_live_post);
        }

        public static AppCompatImageView getHeadView(MediaThreeViewHolder holder) {
            return holder.headView;
        }

        public static AppCompatTextView getNameView(MediaThreeViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatTextView getTimeView(MediaThreeViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getTitleView(MediaThreeViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(MediaThreeViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatImageView getImage1View(MediaThreeViewHolder holder) {
            return holder.image1View;
        }

        public static AppCompatImageView getImage2View(MediaThreeViewHolder holder) {
            return holder.image2View;
        }

        public static AppCompatImageView getImage3View(MediaThreeViewHolder holder) {
            return holder.image3View;
        }

        public static AppCompatTextView getBrowseNumView(MediaThreeViewHolder holder) {
            return holder.browseNumView;
        }

        public static AppCompatTextView getLikesNumView(MediaThreeViewHolder holder) {
            return holder.likesNumView;
        }

        public static AppCompatTextView getCommentNumView(MediaThreeViewHolder holder) {
            return holder.commentNumView;
        }

        public static View getLikesIconView(MediaThreeViewHolder holder) {
            return holder.likesIconView;
        }

        public static AppCompatTextView getWarnView(MediaThreeViewHolder holder) {
            return holder.warnView;
        }

        public static View getLevelView(MediaThreeViewHolder holder) {
            return holder.levelView;
        }

        public static View getIdentityView(MediaThreeViewHolder holder) {
            return holder.identityView;
        }

        public static AppCompatTextView getFollowView(MediaThreeViewHolder holder) {
            return holder.followView;
        }

        public static View getMoreView(MediaThreeViewHolder holder) {
            return holder.moreView;
        }

        public static LinearLayout getCircleLayout(MediaThreeViewHolder holder) {
            return holder.circleLayout;
        }
    }

    /**
     * Holds the same views as ContentViewHolder, plus the nested grid list that bindImageGrid
     * sizes and fills.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView headView;
        public final AppCompatTextView timeView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView titleView;
        public final AppCompatTextView contentView;
        /**
         * Declared as NonTouchRecyclerView but passed to bindImageGrid as a plain RecyclerView.
         */
        public final NonTouchRecyclerView gridView;
        public final AppCompatTextView browseNumView;
        public final AppCompatTextView likesNumView;
        public final AppCompatTextView commentNumView;
        public final View likesIconView;
        public final AppCompatTextView warnView;
        public final View moreView;
        public final AppCompatTextView followView;
        public final View levelView;
        public final View identityView;
        public final LinearLayout circleLayout;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_item_base_live_post);
            nameView = itemView.findViewById(R.id.name_item_base_live_post);
            levelView = itemView.findViewById(R.id.level_item_base_live_post);
            identityView = itemView.findViewById(R.id.identity_item_base_live_post);
            timeView = itemView.findViewById(R.id.time_item_base_live_post);
            followView = itemView.findViewById(R.id.follow_item_base_live_post);
            moreView = itemView.findViewById(R.id.more_item_base_live_post);
            circleLayout = itemView.findViewById(R.id.circleItem_item_base_live_post);
            titleView = itemView.findViewById(R.id.title_item_base_live_post);
            contentView = itemView.findViewById(R.id.content_item_base_live_post);
            gridView = itemView.findViewById(R.id.recyclerGrid_item_base_live_post);
            browseNumView = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesIconView = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            likesNumView = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNumView = itemView.findViewById(R.id.commentNum_item_base_live_post);
            warnView = itemView.findViewById(R.id.warn_item_base_live_post);
        }

        public static AppCompatImageView getHeadView(GridViewHolder holder) {
            return holder.headView;
        }

        public static AppCompatTextView getNameView(GridViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatTextView getTimeView(GridViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getTitleView(GridViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(GridViewHolder holder) {
            return holder.contentView;
        }

        public static NonTouchRecyclerView getGridView(GridViewHolder holder) {
            return holder.gridView;
        }

        public static AppCompatTextView getBrowseNumView(GridViewHolder holder) {
            return holder.browseNumView;
        }

        public static AppCompatTextView getLikesNumView(GridViewHolder holder) {
            return holder.likesNumView;
        }

        public static AppCompatTextView getCommentNumView(GridViewHolder holder) {
            return holder.commentNumView;
        }

        public static View getLikesIconView(GridViewHolder holder) {
            return holder.likesIconView;
        }

        public static AppCompatTextView getWarnView(GridViewHolder holder) {
            return holder.warnView;
        }

        public static View getLevelView(GridViewHolder holder) {
            return holder.levelView;
        }

        public static View getIdentityView(GridViewHolder holder) {
            return holder.identityView;
        }

        public static AppCompatTextView getFollowView(GridViewHolder holder) {
            return holder.followView;
        }

        public static View getMoreView(GridViewHolder holder) {
            return holder.moreView;
        }

        public static LinearLayout getCircleLayout(GridViewHolder holder) {
            return holder.circleLayout;
        }
    }

    /**
     * Receives the clicked view together with the values captured when the row was bound:
     * position, post id, user id, view type and postCard.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int itemPosition, String postId, String userId, int itemType, int postCard);
    }

    /**
     * Only rows bound after this call get click handlers. Call refresh to rebind rows that are
     * already on screen.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    /**
     * Static accessor that ItemClickHandler uses to reach the adapter's current listener.
     */
    public static OnItemClickListener getClickListener(TeenagerPostListAdapter postListAdapter) {
        return postListAdapter.clickListener;
    }

    /**
     * An inner class, so each handler keeps a reference to its adapter. It takes a snapshot of the
     * row's values when the row is bound, and the position it reports is the one from that bind.
     */
    public class ItemClickHandler implements View.OnClickListener{

        public final int position;
        public final String postId;
        public final String userId;
        public final int itemType;
        public final int postCard;

        /**
         * Only stores the values it is given; nothing is read from the adapter until onClick.
         */
        public ItemClickHandler(final int position, String postId, String userId, int itemType, int postCard) {
            this.position = position;
            this.postId = postId;
            this.userId = userId;
            this.itemType = itemType;
            this.postCard = postCard;
        }

        @Override
        public void onClick(final View view) {
            // The listener is fetched when the click happens, so if the listener was replaced
            // after binding, the new one receives the click.
            getClickListener(TeenagerPostListAdapter.this).onItemClick(view, position, postId, userId, itemType, postCard);
        }
    }
}
