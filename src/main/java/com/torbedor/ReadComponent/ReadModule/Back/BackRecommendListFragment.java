/*
 * Shows a scrolling list of recommended books, built from the bean list given to the constructor,
 * and opens the reader for a tapped item. As the list scrolls, a background view fades in and the
 * real title slides toward the fake title's position, using positions captured after layout. When
 * the network is unavailable, a no-network panel replaces the list, and tapping the panel checks
 * the network again. Each resume reports page info and an entry event, clears the beans' exposed
 * flags and schedules an exposure check.
 */
package com.torbedor.ReadComponent.ReadModule.Back;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import analytics.StatsReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.newidea.ExposureHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import app.util.NetworkState;
import com.torbedor.iReader.ui.fetcher.Model.BackRecommendBean;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import launcher.ReadLauncher;

public class BackRecommendListFragment extends BaseFragment<BackRecommendListPresenter> {

  private static final String TAG = BackRecommendListFragment.class.getSimpleName();

  private BackRecommendAdapter adapter;
  private final ArrayList<BackRecommendBean> beans;
  private RecyclerView recyclerView;
  private RelativeLayout rootLayout;
  private View bgView;
  private TextView fakeTitle;
  private TextView title;
  private float fakeTitleX;
  private float fakeTitleY;
  private float titleX;
  private float titleY;
  /**
   * Stays false until saveTitlePositions has run, so the scroll handler leaves the title where it
   * is until real coordinates exist.
   */
  private boolean titlePositionsSaved;
  private LinearLayout noNetLayout;
  /**
   * Pixel size of dp_50, resolved once from the application context; the scroll offset at which
   * the fade and the title move finish.
   */
  private final int scrollThreshold = APP.getAppContext().getResources()
      .getDimensionPixelSize(R.dimen.dp_50);
  private ExposureHelper exposureManager = new ExposureHelper();

  /**
   * Keeps a reference to the given list, not a copy; the same list is passed to the adapter and
   * mutated by resetExposure.
   */
  public BackRecommendListFragment(ArrayList<BackRecommendBean> beans) {
    this.beans = beans;
    BackRecommendListPresenter presenter = new BackRecommendListPresenter(this);
    LOG.D(TAG, "BackRecommendListFragment init");
    setPresenter(presenter);
  }

  private static void trackEnterPage() {
    JSONObject params = new JSONObject();
    StatsReporter.reportEvent("enter_hotreads_page", params);
  }

  /**
   * 保存标题的位置
   */
  private void saveTitlePositions() {
    // 保存假标题的位置
    fakeTitleX = fakeTitle.getX();
    fakeTitleY = fakeTitle.getY();

    // 保存真实标题的位置
    titleX = title.getX();
    titleY = title.getY();
    // Set only after all four coordinates are stored.
    titlePositionsSaved = true;
  }

  private ExposureHelper exposureHelper;

  /**
   * Clears the exposed flag on every bean so items can be reported as exposed again after each
   * resume.
   */
  private void resetExposure() {
    for (int i = 0; i < beans.size(); i++) {
      beans.get(i).exposed = false;
    }
  }

  private void setupList() {
    recyclerView.setBackgroundResource(R.color.color_FFFFFF);
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    adapter = new BackRecommendAdapter(getActivity());
    exposureManager.bindRecyclerView(recyclerView, new ExposureHelper.OnExposeListener() {
      @Override
      public void onExpose(View view, int position) {

      }
    });
    recyclerView.setAdapter(adapter);
    adapter.setData(beans);
    // Opens the reader with the bean's id turned into a string.
    adapter.setOnItemClickListener(new BackRecommendAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BackRecommendBean data, int position) {
        LOG.D(TAG, "position:" + position + " bean:" + data);
        ReadLauncher.open(String.valueOf(data.getId()), "", false);
      }
    });

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 计算当前的滚动距离
        int scrollY = recyclerView.computeVerticalScrollOffset();

        // 更新背景的渐变透明度
        float alpha = 1F;
        // Below the threshold alpha equals scrollY / threshold; with a threshold of 50 px, an
        // offset of 0 gives 0, an offset of 25 gives 0.5, and any offset of 50 or more keeps 1.
        if (scrollY < scrollThreshold) {
          alpha = 1 - (scrollThreshold - scrollY) * 1F / scrollThreshold;
        }
        bgView.setAlpha(alpha);   // 可以根据滚动距离动态设置背景的透明度

        // 标题渐变移动

        // 计算假标题和真实标题的水平和垂直差值
        float deltaX = fakeTitleX - titleX;
        float deltaY = fakeTitleY - titleY;

        // 根据透明度渐变过程设置真实标题的位置
        if (titlePositionsSaved) {
          // At alpha 0 the title stays at its own laid-out position; at alpha 1 it sits at the
          // fake title's position; at 0.5 it is halfway between.
          title.setX(titleX + deltaX * (alpha));
          title.setY(titleY + deltaY * (alpha));
        }

      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }
    });
  }

  protected void trackBackClick() {
    JSONObject arguments = new JSONObject();
    try {
      arguments.put("position", "页面返回");
      arguments.put("content", "返回");
    } catch (Exception e) {
    }
    // Reported even if a put threw, because the empty catch lets execution continue with whatever
    // fields were set.
    StatsReporter.reportEvent("click_hotreads_content", arguments);
  }

  Bundle pageBundle;

  /**
   * The bundle is taken from the fragment arguments, or created if there are none, only once and
   * then reused; the three page keys are overwritten with the presenter's current values on every
   * call before the bundle is handed to PluginRely.
   */
  public void updatePageArguments() {
    if (pageBundle == null) {
      pageBundle = getArguments();
      if (pageBundle == null) {
        pageBundle = new Bundle();
      }
    }
    pageBundle.putString("page", mPresenter.getPage());
    pageBundle.putString("page_key", mPresenter.getPageKey());
    pageBundle.putString("page_type", mPresenter.getPageType());
    PluginRely.setPageInfo(pageBundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_back_recommend_list, container,
        false);
    return rootLayout;
  }

  @Override
  public void onResume() {
    super.onResume();
    LOG.D(TAG, "BackRecommendListFragment onResume");
    // Page info is set before the entry event is reported, and the flags are reset before the
    // delayed exposure check reads them.
    updatePageArguments();
    trackEnterPage();
    resetExposure();
    if (recyclerView != null) {
      // recyclerView is null until onViewCreated runs; the check is posted 100 ms later on the
      // view's handler.
      recyclerView.postDelayed(() -> exposureManager.checkExposure(), 100);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // setupList uses recyclerView, so the lookup must come first.
    recyclerView = rootLayout.findViewById(R.id.rv_list);
    setupList();
    bgView = rootLayout.findViewById(R.id.view_bg);

    ImageView ivBack = rootLayout.findViewById(R.id.iv_back);
    fakeTitle = rootLayout.findViewById(R.id.tv_title_fake);
    title = rootLayout.findViewById(R.id.tv_title);
    noNetLayout = rootLayout.findViewById(R.id.ll_no_net);
    ivBack.setOnClickListener(v -> {
      trackBackClick();
      finish();
    });

    // Retry handler: it shows the list again only if the network is now available, and then
    // recaptures the title positions.
    noNetLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (NetworkState.isNetworkUnavailable()) {
          recyclerView.setVisibility(View.GONE);
          title.setVisibility(View.INVISIBLE);
          noNetLayout.setVisibility(View.VISIBLE);
        } else {
          recyclerView.setVisibility(View.VISIBLE);
          title.setVisibility(View.VISIBLE);
          noNetLayout.setVisibility(View.GONE);
          saveTitlePositions();
        }
      }
    });

    // Same visibility rules as the retry handler; here the title positions are saved by the
    // runnable posted below.
    if (NetworkState.isNetworkUnavailable()) {
      recyclerView.setVisibility(View.GONE);
      title.setVisibility(View.INVISIBLE);
      noNetLayout.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      title.setVisibility(View.VISIBLE);
      noNetLayout.setVisibility(View.GONE);
    }

    // 在页面布局完成后保存标题的位置
    ivBack.post(new Runnable() {
      @Override
      public void run() {
        // Posting defers this until after the pending layout pass, so getX and getY return
        // laid-out positions rather than zeros.
        saveTitlePositions();
      }
    });
  }
}
