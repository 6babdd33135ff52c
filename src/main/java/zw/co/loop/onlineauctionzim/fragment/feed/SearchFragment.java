/*
 * Lists auction categories or cities fetched from the server in one list, and opens
 * SearchResultsActivity for a tapped entry or a typed query. getCategories and getCities both
 * clear and refill the shared categoryList behind one CategoryAdapter and set searchType.
 * Whichever response arrives last therefore decides what is shown and what a tap sends. The search
 * bar's menu picks which list to load, while the first load and swipe-to-refresh fetch categories.
 * After each successful parse a header TextView shows the number of entries.
 */
package zw.co.loop.onlineauctionzim.fragment.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.SearchResultsActivity;
import zw.co.loop.onlineauctionzim.adapter.CategoryAdapter;
import zw.co.loop.onlineauctionzim.adapter.FeedAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.interfaces.CategoryListener;
import zw.co.loop.onlineauctionzim.model.CategoryModel;
import zw.co.loop.onlineauctionzim.model.FeedModel;
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.GridSpacingItemDecoration;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

public class SearchFragment extends Fragment implements CategoryListener {
    private RecyclerView recyclerView,recyclerView2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CategoryAdapter adapter;
    private FeedAdapter feedAdapter;

    private List<CategoryModel> categoryList = new ArrayList<>();
    private List<FeedModel> feedList = new ArrayList<>();

    private View rootView;
    private FloatingSearchView mSearchView;
    /**
     * 0 means categories and 1 means cities. It changes when a list arrives, so it always names
     * the list shown, and it is sent as SEARCH_TYPE.
     */
    private int searchType=0;

    /**
     * Updated on every change of the search text to whether the new text is empty.
     */
    private boolean isEmpty;

    public static SearchFragment newIns(){
        return new SearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search,container,false);

        // setAdapter must run before setRecyclerView, which attaches the category adapter. The
        // first category load starts last.
        setSearch();
        setAdapter();
        setRecyclerView();
        initSwipeRefreshLayout();
        getCategories(URLs.GET_CATEGORIES);

        return rootView;
    }

    void initSwipeRefreshLayout(){
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategories(URLs.GET_CATEGORIES);
                // A refresh reloads categories even when cities are showing. The spinner is
                // stopped only by this two-second timer, because neither load callback clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },2000);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.white,R.color.app_background);
    }

    void setAdapter(){
        adapter = new CategoryAdapter(categoryList,getContext(),this);
        // feedAdapter is built over feedList with a null listener. Only the category adapter is
        // attached to a list in this class.
        feedAdapter = new FeedAdapter(feedList,getContext(),null,false);
    }

    /**
     * Adds a new SearchResultsFragment into content_search and commits. Nothing happens when
     * getFragmentManager returns null.
     */
    void initFrag(){
        SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.content_search, searchResultsFragment);
            transaction.commit();
        }
    }

    /**
     * Turns search_recyclerView into a two-column staggered grid with 10dp spacing, rather than a
     * plain list, and reuses the category adapter.
     */
    void setSecondaryRecyclerView(){
        recyclerView = rootView.findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Util.dpToPx(10), true));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets up a vertical single-column list over the category adapter. The divider is added only
     * when a context is available.
     */
    void setRecyclerView(){
        recyclerView = rootView.findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (getContext()!=null){
            recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getContext(),R.drawable.recyclerview_divider_bidding));
        }
        recyclerView.setAdapter(adapter);
    }

    void setSearch(){
        mSearchView = rootView.findViewById(R.id.floating_search_view);
        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                isEmpty = newQuery.isEmpty();
            }
        });
        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                int id=item.getItemId();
                // Each menu item reloads one list, and its response replaces whatever the list
                // showed before.
                if (id==R.id.action_categories){
                    getCategories(URLs.GET_CATEGORIES);

                }
                if (id==R.id.action_city){
                    getCities(URLs.GET_CITIES);
                }
            }
        });
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                // A typed query is sent only as SEARCH_CATEGORY with no SEARCH_TYPE, unlike a
                // tapped entry.
                Intent intent = new Intent(getContext(), SearchResultsActivity.class);
                intent.putExtra("SEARCH_CATEGORY", currentQuery);
                startActivity(intent);
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });

        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {

            }

            @Override
            public void onFocusCleared() {

            }
        });

    }

    /**
     * Loads categories and prefixes each image name with the category-image base URL. The header
     * shows the count followed by Categories, e.g. "12 Categories".
     */
    void getCategories(String url){
        JsonObjectRequest getCategoriesReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing before the parse means a JSONException partway keeps the entries
                    // already read, and the notify call below still shows them.
                    categoryList.clear();
                    searchType=0;

                    JSONArray jsonArray=response.getJSONArray("BiddingPosts");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        CategoryModel categoryModel = new CategoryModel();

                        categoryModel.setCategoryName(jsonObject.getString("category_name"));
                        categoryModel.setCategoryImage(URLs.GET_CATEGORY_IMAGES + jsonObject.getString("category_image"));

                        categoryList.add(categoryModel);
                    }
                    ((TextView)rootView.findViewById(R.id.categories)).setText(categoryList.size() + " Categories");
                } catch (JSONException je) {
                    // No toast shows if the fragment has detached by the time the response arrives.
                    Toasts.shortToast(je.getMessage(), getContext());
                }

                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // A failed category load is only logged, so the list and header keep their previous
              // content.
              Log.e("Volley",error.toString());
            }
        });

        OAApplication.getInstance().addToRequestQueue(getCategoriesReq,"getCategoriesReq");
    }

    /**
     * Follows the same flow as getCategories, but reads city_name, sets each image to null and
     * sets searchType to 1.
     */
    void getCities(String url){
        JsonObjectRequest getCitiesReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    categoryList.clear();
                    searchType=1;

                    JSONArray jsonArray=response.getJSONArray("BiddingPosts");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        CategoryModel categoryModel = new CategoryModel();

                        categoryModel.setCategoryName(jsonObject.getString("city_name"));
                        categoryModel.setCategoryImage(null);
                        categoryList.add(categoryModel);
                    }
                    String forTV;
                    // The singular is used only for exactly one entry: 1 gives "1 City", while 0
                    // or 5 give "0 Cities" or "5 Cities".
                    if (categoryList.size()==1){
                        forTV = categoryList.size()+" City";
                    }
                    else {
                        forTV = categoryList.size()+" Cities";
                    }
                    ((TextView)rootView.findViewById(R.id.categories)).setText(forTV);
                } catch (JSONException je) {
                    Toasts.shortToast(je.getMessage(), getContext());
                }

                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error, not only an empty result, shows "No Cities Found". The toast is
                // skipped when the fragment has no context.
                if (getContext()!=null){
                    Toasts.longToast("No Cities Found",getContext());
                }
            }
        });

        OAApplication.getInstance().addToRequestQueue(getCitiesReq,"getCitiesReq");
    }

    @Override
    public void onContainerClicked(CategoryModel categoryModel) {
        // Sends the current searchType with the tapped name, so a city name goes out as type 1 and
        // a category name as type 0.
        Intent intent = new Intent(getContext(),SearchResultsActivity.class);
        intent.putExtra("SEARCH_TYPE",searchType);
        intent.putExtra("SEARCH_CATEGORY",categoryModel.getCategoryName());
        startActivity(intent);
    }

    @Override
    public void onContainerClicked(DialogCategoryModel categoryModel) {
        //do nothing here
    }
}
