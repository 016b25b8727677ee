/*
 * Builds a fixed category screen and opens category listings. showCateList fills five
 * ArticleCateCollectItem groups, each a heading plus label and number pairs, turns each into a
 * view through ArticleCateListViewItem, and stacks the views in a LinearLayout in the order they
 * are added. Four fixed views in the layout each open ArticleCateListActivity with a category id
 * and a title. initView must run before showCateList, since it looks up cateContainer.
 */
package com.solvara.diaoyu.view.fragment.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.article.ArticleCateListActivity;
import com.solvara.diaoyu.collect.article.ArticleCateCollectItem;
import com.solvara.diaoyu.view.item.article.ArticleCateListViewItem;

public class ArtSpeFragment extends Fragment implements View.OnClickListener {

    private View contentView;
    /**
     * Receives the group views; their top-to-bottom order follows the addView calls.
     */
    private LinearLayout cateContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_article_special, container, false);
        initView();
        showCateList();
        return contentView;
    }

    /**
     * Registers this fragment as the click listener for the four fixed entry views handled in
     * onClick.
     */
    private void initView() {
        cateContainer = (LinearLayout) contentView.findViewById(R.id.article_cate_container);
        contentView.findViewById(R.id.article_cate_cd).setOnClickListener(this);
        contentView.findViewById(R.id.article_cate_hd).setOnClickListener(this);
        contentView.findViewById(R.id.article_cate_ly).setOnClickListener(this);
        contentView.findViewById(R.id.article_cate_jc).setOnClickListener(this);
    }

    private void showCateList() {
        // Each group follows the same steps: construct it with a heading, add label and number
        // pairs through addList, then append the view built from it.
        ArticleCateCollectItem articleCateCollectItem = new ArticleCateCollectItem("渔具百科");
        articleCateCollectItem.addList("爆炸钩", 301);
        articleCateCollectItem.addList("挡针", 302);
        articleCateCollectItem.addList("钓箱", 303);
        articleCateCollectItem.addList("海竿", 304);
        articleCateCollectItem.addList("矶杆", 305);
        articleCateCollectItem.addList("台钓竿", 306);
        articleCateCollectItem.addList("溪流竿", 307);
        articleCateCollectItem.addList("袖钩", 308);
        articleCateCollectItem.addList("伊势尼鱼钩", 309);
        articleCateCollectItem.addList("鱼护", 310);
        cateContainer.addView(createCateViewItem(articleCateCollectItem));

        // The variable is reassigned only after the previous group's view has been added to the
        // container.
        articleCateCollectItem = new ArticleCateCollectItem("鱼饵百科");
        articleCateCollectItem.addList("拉丝粉", 311);
        articleCateCollectItem.addList("雪花粉", 312);
        articleCateCollectItem.addList("鱼饵雾化性", 313);
        articleCateCollectItem.addList("鱼饵溶散性", 314);
        articleCateCollectItem.addList("饵料比重", 315);
        articleCateCollectItem.addList("鱼饵附钩性", 316);
        articleCateCollectItem.addList("钓鱼小药", 317);
        cateContainer.addView(createCateViewItem(articleCateCollectItem));

        articleCateCollectItem = new ArticleCateCollectItem("钓法百科");
        articleCateCollectItem.addList("包食钓法", 318);
        articleCateCollectItem.addList("跑铅钓法", 319);
        articleCateCollectItem.addList("拉饵钓法", 320);
        articleCateCollectItem.addList("飞铅钓法", 321);
        articleCateCollectItem.addList("台钓钓法", 322);
        articleCateCollectItem.addList("竞技钓法", 323);
        articleCateCollectItem.addList("传统钓法", 324);
        articleCateCollectItem.addList("抛竿钓法", 325);
        cateContainer.addView(createCateViewItem(articleCateCollectItem));

        articleCateCollectItem = new ArticleCateCollectItem("对象鱼百科");
        articleCateCollectItem.addList("草鱼", 326);
        articleCateCollectItem.addList("\u9cca\u9c7c", 327);
        articleCateCollectItem.addList("鲴鱼", 328);
        articleCateCollectItem.addList("黑鱼", 329);
        articleCateCollectItem.addList("\u9cab\u9c7c", 330);
        articleCateCollectItem.addList("鲤鱼", 331);
        articleCateCollectItem.addList("青鱼", 332);
        cateContainer.addView(createCateViewItem(articleCateCollectItem));

        articleCateCollectItem = new ArticleCateCollectItem("垂钓水域");
        articleCateCollectItem.addList("水库", 333);
        articleCateCollectItem.addList("黑坑", 334);
        articleCateCollectItem.addList("江河", 335);
        cateContainer.addView(createCateViewItem(articleCateCollectItem));
    }

    /**
     * A new ArticleCateListViewItem is used for each group, and the view returned by showView is
     * what gets added.
     */
    private View createCateViewItem(ArticleCateCollectItem articleCateCollectItem) {
        ArticleCateListViewItem articleCateListViewItem = new ArticleCateListViewItem(getContext());
        return articleCateListViewItem.showView(articleCateCollectItem);
    }

    @Override
    public void onClick(View v) {

        contentView.findViewById(R.id.article_cate_cd).setOnClickListener(this);
        contentView.findViewById(R.id.article_cate_hd).setOnClickListener(this);
        contentView.findViewById(R.id.article_cate_ly).setOnClickListener(this);
        contentView.findViewById(R.id.article_cate_jc).setOnClickListener(this);

        // Maps the clicked view's id to a category id and title; any other id does nothing.
        switch (v.getId()) {
            case R.id.article_cate_cd:
                openArticleCateList(285, "垂钓入门");
                break;
            case R.id.article_cate_hd:
                openArticleCateList(287, "海钓入门");
                break;
            case R.id.article_cate_ly:
                openArticleCateList(286, "路亚入门");
                break;
            case R.id.article_cate_jc:
                openArticleCateList(288, "基础知识");
                break;
        }
    }

    /**
     * The id goes into the "cate_id" int extra and the title into "title". getContext() is null
     * once the fragment is detached, so this depends on the fragment being attached when the click
     * arrives.
     */
    private void openArticleCateList(int catId, String title) {
        Intent intent = new Intent(getContext(), ArticleCateListActivity.class);
        intent.putExtra("cate_id", catId);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
