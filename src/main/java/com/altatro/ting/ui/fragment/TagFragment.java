/*
 * Shows a swipe-to-refresh expandable list of tag groups, with two header views above it; the
 * second header holds a list of categories. onCreateView builds the views and headers, starts the
 * first fetch, then wires the listeners. fetchTags sends a TingRequest whose JSON reply has a
 * "category" array, parsed for the header list, and a "tag" array of groups, each with a "title"
 * and "mediatags", which fill tagTitles and tagModelGroups in step. A TagAdapter is made once on
 * those lists and only notified on later loads. Every group is expanded and group clicks are
 * consumed, so the groups stay open. Pulling to refresh empties the data and fetches again.
 */
package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.squareup.okhttp.Response;
import com.altatro.common.callback.ResultCallback;
import com.altatro.ting.R;
import com.altatro.ting.api.ApiClient;
import com.altatro.ting.io.request.TingRequest;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.ui.adapter.CategoryAdapter;
import com.altatro.ting.ui.adapter.TagAdapter;
import com.altatro.ting.ui.view.WrapHeightListView;
import com.altatro.ting.util.AppUtils;
import com.altatro.ting.util.ListUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagFragment extends BaseFragment {
    /**
     * Parallel to tagModelGroups: index i holds the title of group i, whose tags sit at the same
     * index there.
     */
    private List<String> tagTitles;
    /**
     * Created once in initData and refilled in place afterwards, so the tag adapter is always
     * built on these same list objects.
     */
    private List<TingTagModel[]> tagModelGroups;
    private ExpandableListView expandableList;
    private TagAdapter tagAdapter;
    private SwipeRefreshLayout refreshLayout;// 刷新容器
    private LinearLayout headerTagLayout;// 标签listview头
    private LinearLayout categoryHeaderLayout;// 专辑listview头
    private WrapHeightListView tagHeaderList;// 标签listview头的list
    private CategoryAdapter categoryListAdapter;// listview头的list的适配器
    private TingCategoryModel[] categories;// 分类对象

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views come first because fetchTags's callbacks use refreshLayout, tagHeaderList and
        // expandableList.
        View root = inflater.inflate(R.layout.fragment_tag, container, false);
        setupViews(root, inflater);
        initData();
        setupListeners();
        return root;
    }

    private void setupViews(View root, LayoutInflater inflater) {
        // 专辑listview头
        categoryHeaderLayout =
                (LinearLayout) inflater.inflate(
                        R.layout.layout_expandable_listview_category,
                        null);
        // 标签listview头
        headerTagLayout =
                (LinearLayout) inflater.inflate(
                        R.layout.layout_header_tag_listview,
                        null);
        tagHeaderList =
                (WrapHeightListView) headerTagLayout
                        .findViewById(R.id.id_tag_header_listView);
        tagHeaderList.setDividerHeight(0);
        // 刷新布局
        refreshLayout =
                (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // The same color resource is passed three times, so the refresh spinner stays a single
        // color.
        refreshLayout.setColorSchemeResources(R.color.app_color,
                R.color.app_color, R.color.app_color);
        // listview
        expandableList = (ExpandableListView) root.findViewById(R.id.list);
        expandableList.setGroupIndicator(null);
        expandableList.setDividerHeight(0);

        // 添加header，要先于adapter
        expandableList.addHeaderView(categoryHeaderLayout);
        // Headers sit above the groups in the order added: the category header layout first, then
        // the tag header layout.
        expandableList.addHeaderView(headerTagLayout);
    }

    private void initData() {
        tagModelGroups = new ArrayList<TingTagModel[]>();
        tagTitles = new ArrayList<String>();
        // A tag adapter made on earlier lists is not kept: the first load makes one on these.
        tagAdapter = null;
        fetchTags();
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTags();
            }
        });

        // Groups are expanded after each load, and consuming the click keeps them from collapsing.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // We tell the ListView we onGroupClick() has been consumed, and ListView does nothing
            }
        });

        tagHeaderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int groupPosition, long id) {
                // Header rows index categories directly; clicks before the first reply or just
                // after a reload, when categories is null, do nothing.
                if (categories != null
                        && groupPosition < categories.length) {
                    AppUtils.openCategory(getActivity(),
                            categories[groupPosition]);
                }
            }
        });
    }

    /*
     * 刷新标签
     */
    private void reloadTags() {
        // Both lists are emptied together, and the adapter is notified so the old groups disappear
        // while the new reply is awaited.
        ListUtils.clearAll(new List[]{
                tagTitles,
                tagModelGroups
        });
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
        // Nulled so header clicks are ignored until the next reply sets categories again.
        categories = null;
        fetchTags();
    }

    /**
     * 获取所有分类下标签
     */
    private void fetchTags() {
        // Both callbacks post their work to the UI thread before touching any view.
        TingRequest tingRequest =
                new TingRequest(getActivity(), 2,
                        new ResultCallback<String>() {
                            @Override
                            public void onSuccess(final String data) {
                                // A page left before the reply has no activity: nothing to show.
                                FragmentActivity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The spinner is stopped first, so it ends even if
                                            // parsing below throws.
                                            refreshLayout.setRefreshing(false);
                                            ObjectMapper objectMapper = ApiClient
                                                    .getInstance().objectMapper;
                                            // An empty reply leaves the lists, categories and both
                                            // adapters as they were.
                                            if (!TextUtils.isEmpty(data)) {
                                                JsonNode root = objectMapper
                                                        .readTree(data);
                                                categories = objectMapper
                                                        .treeToValue(
                                                                root.get("category"),
                                                                TingCategoryModel[].class);
                                                JsonNode tagsNode = root
                                                        .get("tag");
                                                // Both are cleared here, so a second reply
                                                // that overlaps a reload keeps them aligned.
                                                tagTitles.clear();
                                                tagModelGroups.clear();
                                                // If the reply has no "tag" field, looping over the
                                                // null node throws, and the catch below swallows it
                                                // after categories has already been set.
                                                for (JsonNode node : tagsNode) {
                                                    // Each group adds exactly one title and one tag
                                                    // array, keeping the two lists aligned by index.
                                                    tagTitles.add(node.get(
                                                            "title").textValue());
                                                    TingTagModel[] tags =
                                                            objectMapper
                                                                    .treeToValue(
                                                                            node.get("mediatags"),
                                                                            TingTagModel[].class);
                                                    tagModelGroups.add(tags);
                                                }
                                                // 专辑
                                                if (categories != null
                                                        && categories.length > 0) {
                                                    // The adapter holds the array it is made
                                                    // with: each load makes a new one.
                                                    categoryListAdapter =
                                                            new CategoryAdapter(
                                                                    getActivity(),
                                                                    categories);
                                                    tagHeaderList
                                                            .setAdapter(categoryListAdapter);
                                                }
                                                // 标签
                                                if (tagModelGroups.size() > 0
                                                        && tagTitles.size() > 0) {
                                                    // The first load builds the adapter on the shared
                                                    // lists; later loads refill those same lists, so
                                                    // they only notify.
                                                    if (tagAdapter == null) {
                                                        tagAdapter =
                                                                new TagAdapter(
                                                                        getActivity(),
                                                                        tagTitles,
                                                                        tagModelGroups);
                                                        expandableList
                                                                .setAdapter(tagAdapter);
                                                    } else {
                                                        tagAdapter
                                                                .notifyDataSetChanged();
                                                    }
                                                    // Expands every group after each load, e.g. 3 groups
                                                    // lead to expandGroup(0), (1) and (2).
                                                    for (int i = 0; i < tagAdapter
                                                            .getGroupCount(); i++) {
                                                        expandableList
                                                                .expandGroup(i);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Parse errors are only printed; the list keeps
                                            // whatever was filled before the failure.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final Response response,
                                          final IOException e) {
                                // A failure only stops the spinner, so after a reload the list
                                // stays empty until a later refresh succeeds.
                                FragmentActivity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
        // Sent through the shared ApiClient; the reply arrives only through the callbacks above.
        ApiClient.getInstance().execute(tingRequest);
    }
}
