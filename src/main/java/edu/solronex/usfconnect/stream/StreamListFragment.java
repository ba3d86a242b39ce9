/*
 * Shows a paged feed of posts from the portal's JSON stream endpoint, filtered by a post type
 * picked in the action bar's list navigation. Type choice, first loads, swipe refresh and endless
 * scrolling all lead into loadStream(page, postId, cleanStream), which builds the request URL from
 * currentType and hands the JSON response to onStreamResult. onStreamResult creates
 * StreamPostAdapter once and appends to it afterwards. Two flags are shared between these paths:
 * streamLoading blocks overlapping swipe refreshes, and singlePost stops paging while one post is
 * shown alone. When params holds a "postId,postType" pair, the initial load is skipped and the
 * post is opened once the type list has arrived.
 */
package edu.solronex.usfconnect.stream;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.json.http.GetAsyncTask;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.util.ColumnListView;
import edu.solronex.usfconnect.util.EndlessScrollListener;
import edu.solronex.usfconnect.util.Utils;
import edu.solronex.usfconnect.xml.AppFactory;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private AdapterView<ListAdapter> listView;
    private StreamPostAdapter streamPostAdapter;
    private StreamTypeAdapter streamTypeAdapter;
    /**
     * True from the moment a request is sent until its result or error is handled; refreshStream
     * checks it before reloading.
     */
    private boolean streamLoading = false;
    /**
     * True while the list shows a single post requested by id; it is set only on first-page loads,
     * so appended pages never change it.
     */
    private boolean singlePost = false;
    private EndlessScrollListener scrollListener;
    private Button btnNotificationCount;
    private int notificationCount = 0;
    private FragmentActivity mainActivity;
    /**
     * The selected stream type object; its "id", when present, becomes the tipoPost query value,
     * and an object without one, such as the all-feeds entry, leaves the stream unfiltered.
     */
    private JSONObject currentType;
    /**
     * When set, this must be a String of the form "postId,postType", because prepareStreamTypeMenu
     * casts it and splits it.
     */
    private Object params;

    private ActionBar.OnNavigationListener mNavigationCallback = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(final int itemPosition, long itemId) {
            // Item 0 is the all-feeds entry seeded in prepareStreamTypeMenu; later items come from
            // the types endpoint.
            JSONObject type = streamTypeAdapter.getItem(itemPosition);
            // Page 0 counts as a first page in loadStream, so this resets singlePost and shows the
            // refresh spinner.
            loadStream(0, true, type);
            return true;
        }
    };

    public StreamListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareActionBar();

        // With params pending, the first load is left to showPost, which runs after the type list
        // arrives.
        if(getParams() == null) {
            loadStream(1, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is either a SwipeRefreshLayout holding a ListView or a ColumnListView
        // itself; each branch wires the same endless-scroll listener.
        View rootView = inflater.inflate(R.layout.stream_list, container, false);
        if (rootView instanceof SwipeRefreshLayout) {
            listView = (ListView) rootView.findViewById(R.id.stream_listview);
            ((ListView) listView).setOnScrollListener(scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Page 1 is always loaded by the other paths, so the listener only fetches
                    // later pages, and never while a single post is shown.
                    if (page > 1 && !singlePost) {
                        loadStream(page, false);
                    }
                }
            });
        } else if(rootView instanceof ColumnListView) {
            listView = ((ColumnListView) rootView);
            ((ColumnListView) listView).setOnScrollListener(scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (page > 1 && !singlePost) {
                        loadStream(page, false);
                    }
                }
            });
        }

        // Only the swipe layout supports pull-to-refresh; with a ColumnListView root swipeLayout
        // stays null, and every spinner call below is skipped.
        if (rootView instanceof SwipeRefreshLayout) {
            swipeLayout = (SwipeRefreshLayout) rootView;
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.stream_refresh_color_1,
                    R.color.stream_refresh_color_3,
                    R.color.stream_refresh_color_1,
                    R.color.stream_refresh_color_3);
        }

        // Cached so getMainActivity still has a context for callbacks that run when getActivity()
        // returns null.
        mainActivity = getActivity();
        return rootView;
    }

    /**
     * Nothing happens when no type has been chosen yet and the chosen item has no "id", or when
     * the same object is chosen again. Otherwise the list is cleared at once (if asked and an
     * adapter exists), and the load runs without a second clean.
     */
    private void loadStream(int page, boolean cleanStream, JSONObject type) {
        if((currentType != null) || type.has("id")) {
            if((currentType == null) || (!currentType.equals(type))) {
                currentType = type;
                if(cleanStream) {
                    if(streamPostAdapter != null) {
                        cleanStream();
                    }
                }
                loadStream(page, false);
            }
        }
    }

    /**
     * Clearing needs both the view and the adapter; resetting the scroll listener makes its page
     * counting start again from the top.
     */
    private void cleanStream() {
        if(listView != null) {
            if(streamPostAdapter != null) {
                listView.removeAllViewsInLayout();
                streamPostAdapter.clean();
                scrollListener.reset();
                if(listView instanceof ColumnListView) {
                    ((ColumnListView) listView).clearAllData();
                }
            }
        }
    }

    public void reloadStream() {
        loadStream(1, true);
    }

    private void loadStream(int page, boolean cleanStream) {
        loadStream(page, null, cleanStream);
    }

    private void loadStream(final int page, final String postId, final boolean cleanStream) {
        // A first page asked with a postId shows that post alone; no later page is appended to it.
        if (page <= 1) {
            singlePost = (postId != null);
        }
        // The spinner appears only for first-page loads; appended pages load without it.
        if ((swipeLayout != null) && (page <= 1)) {
            swipeLayout.setRefreshing(true);
        }
        // Example: page 2 with a currentType id of "7" and no postId gives
        // "...stream?page=2&tipoPost=7"; a null or blank postId is not appended.
        String url = "https://www.university.example/apps/portal2/json/stream?page=" + page;
        if ((currentType != null) && (currentType.has("id"))) {
            try {
                url += "&tipoPost=" + currentType.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if((postId != null) && (postId.trim().length() > 0)) {
            url += "&postId=" + postId;
        }

        // Set before the request so refreshStream ignores swipe refreshes while this load is
        // outstanding; onStreamResult and the error branch clear it.
        streamLoading = true;
        // Captured now for the error toast, since the handler runs later.
        final Context context = this.getActivity();
        GetAsyncTask loader = new GetAsyncTask(new JsonResultHandler() {
            @Override
            public void onJsonResult(JsonResult result) {
                if (result.hasSuccess() && result.hasJsonObject()) {
                    // Clearing here, rather than before the request, keeps the old posts visible
                    // until the new ones arrive.
                    if (cleanStream)
                        cleanStream();
                    try {
                        JSONArray posts = result.getJsonObject().getJSONArray("posts");
                        // An empty first page gets one placeholder item marked empty_timeline,
                        // which StreamPostAdapter.getView draws with the empty-post layout.
                        if((posts.length() <= 0) && (page <= 1)) {
                            JSONObject item = new JSONObject();
                            item.put("empty_timeline", true);
                            posts.put(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onStreamResult(result);
                } else if (result.hasError()) {
                    Toast.makeText(context, "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!", Toast.LENGTH_LONG).show();
                    // On failure the existing list is kept; only the loading flag and the spinner
                    // are reset.
                    streamLoading = false;
                    if (swipeLayout != null)
                        swipeLayout.setRefreshing(false);
                }
            }
        }, getMainActivity());
        loader.execute(url);
    }

    /**
     * Opens one post by id under its type. The type is looked up by its "id" among the loaded
     * navigation items, the navigation selection is moved to it on the UI thread, and page 1 is
     * loaded with the post id. Nothing loads when either argument is null or no loaded type
     * matches.
     */
    public void showPost(String postId, String postType) {
        if((postType == null) || (postId == null)) {
            return;
        }
        try {
            int typeIndex = -1;
            JSONObject type = null;
            for (int i = 0; i < streamTypeAdapter.getCount(); i++) {
                JSONObject candidate = streamTypeAdapter.getItem(i);
                if ((candidate != null) && (candidate.has("id")) && (postType.equals(candidate.getString("id")))) {
                    type = candidate;
                    typeIndex = i;
                    break;
                }
            }

            if(type != null) {
                final int index = typeIndex;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActionBar().setSelectedNavigationItem(index);
                    }
                });
                currentType = type;
                loadStream(1, postId, true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs for every successful response. The first response creates the adapter, using the tablet
     * layout when the view is a ColumnListView; later responses append posts and reattach the
     * adapter if the view no longer holds it. The notification count in the same response then
     * updates the badge.
     */
    private void onStreamResult(JsonResult result) {
        streamLoading = false;
        if (swipeLayout != null)
            swipeLayout.setRefreshing(false);
        if (result.hasSuccess() && result.hasJsonObject() && (listView != null)) {
            try {
                JSONObject results = result.getJsonObject();
                JSONArray posts = results.getJSONArray("posts");
                if(streamPostAdapter == null) {
                    streamPostAdapter = new StreamPostAdapter(this, getMainActivity(), posts, (listView instanceof ColumnListView));
                    listView.setAdapter(streamPostAdapter);
                } else {
                    streamPostAdapter.add(posts);
                    if ((listView.getAdapter() == null) || (listView.getAdapter() != streamPostAdapter)) {
                        listView.setAdapter(streamPostAdapter);
                    }
                }
                setNotifCount(results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // List navigation shows streamTypeAdapter as the type selector in place of the title.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            Utils.checkDisplayHomeAsUpEnabled(actionBar, getActivity());

            prepareStreamTypeMenu();
        }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getMainActivity()).getSupportActionBar();
    }

    private void prepareStreamTypeMenu() {
        try {
            // The seeded first item has only a "nome", so selecting it never adds a tipoPost
            // filter.
            JSONArray items = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("nome", "Todos os Feeds");
            items.put(item);
            streamTypeAdapter = new StreamTypeAdapter(getMainActivity(), items);
            GetAsyncTask loader = new GetAsyncTask(new JsonResultHandler() {
                @Override
                public void onJsonResult(JsonResult result) {
                    if (result.hasSuccess() && result.hasJsonArray()) {
                        streamTypeAdapter.add(result.getJsonArray());
                    }
                    // The pending post is handled here, after the types are added, because
                    // showPost can only find its type among loaded items. params is then cleared
                    // so this runs once. Example: "123,4" opens post 123 under type "4"; a value
                    // that does not split into exactly two parts is dropped.
                    if(params != null) {
                        String[] values = ((String) params).split(",");
                        if((values != null) && (values.length == 2)) {
                            String id_post = values[0];
                            String tipo_post = values[1];
                            showPost(id_post, tipo_post);
                        }
                        AppFactory.notification = false;
                        params = null;
                    }
                }
            }, getMainActivity());
            loader.execute("https://www.university.example/apps/portal2/json/stream/types");
            // Callbacks are registered right away with the one-item adapter; the fetched types are
            // added to that same adapter later.
            getActionBar().setListNavigationCallbacks(streamTypeAdapter, mNavigationCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh entry point: it is ignored while a load is outstanding and otherwise reloads
     * page 1 from scratch.
     */
    private void refreshStream() {
        if (!streamLoading){
            loadStream(1, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Cleared first so the stream menu replaces any items already in the menu.
        menu.clear();
        inflater.inflate(R.menu.stream, menu);

        MenuItem item = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(item, R.layout.notification_count_button);
        btnNotificationCount = ((Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count));

        // Uses the stored count, so a value received before the menu existed is still shown.
        btnNotificationCount.setText(String.valueOf(notificationCount));
        setBtnNotificationCountColor();

        btnNotificationCount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                NotificacaoDialogFragment dialog = new NotificacaoDialogFragment(StreamListFragment.this);
                dialog.show(((MainActivity)getActivity()).getSupportFragmentManager(), "NotificacaoDialogFragment");
            }
        });
    }

    /**
     * Reads notificationCount from a stream response, and a missing key leaves the count
     * unchanged. The value is stored even when the button does not exist yet.
     */
    private void setNotifCount(JSONObject notificationResponse) {
        if (notificationResponse.has("notificationCount")) {
            try {
                int notifCount = notificationResponse.getInt("notificationCount");
                notificationCount = notifCount;
                if (btnNotificationCount != null){
                    btnNotificationCount.setText(String.valueOf(notifCount));
                    setBtnNotificationCountColor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_novo_post) {
            NovoPostDialogFragment dialog = new NovoPostDialogFragment(this);
            dialog.show(((MainActivity)this.getActivity()).getSupportFragmentManager() , "NovoPostDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        refreshStream();
    }

    /**
     * Falls back to getActivity() only until onCreateView has run.
     */
    public FragmentActivity getMainActivity() {
        return mainActivity != null ? mainActivity : getActivity();
    }

    /**
     * Requires btnNotificationCount to be set and its background to be a GradientDrawable. A
     * positive count uses the highlighted colours and puts the number on the launcher icon badge.
     * Zero or less uses the empty colours and removes the badge.
     */
    private void setBtnNotificationCountColor(){
        Drawable badgeDrawable = btnNotificationCount.getBackground();
        if (notificationCount > 0){
            ((GradientDrawable)badgeDrawable).setColor(ContextCompat.getColor(getContext(),R.color.notificationCountBackgroundColor));
            btnNotificationCount.setTextColor(ContextCompat.getColor(getContext(),R.color.notificationCountTextColor));
            ShortcutBadger.applyCount(getContext(), notificationCount);
        } else {
            ((GradientDrawable)badgeDrawable).setColor(ContextCompat.getColor(getContext(),R.color.notificationCountBackgroundColorEmpty));
            btnNotificationCount.setTextColor(ContextCompat.getColor(getContext(),R.color.notificationCountTextColorEmpty));
            ShortcutBadger.removeCount(getContext());
        }
    }

    public JSONObject getCurrentType() {
        return currentType;
    }

    public Object getParams() {
        return params;
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setCurrentType(JSONObject currentType) {
        this.currentType = currentType;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
