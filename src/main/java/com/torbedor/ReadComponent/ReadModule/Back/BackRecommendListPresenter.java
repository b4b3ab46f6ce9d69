package com.torbedor.ReadComponent.ReadModule.Back;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/** The hot-reads page: its page info for the statistics. */
public class BackRecommendListPresenter extends FragmentPresenter<BackRecommendListFragment> {
  private static final String PAGE = "hotreads";

  public BackRecommendListPresenter(BackRecommendListFragment view) {
    super(view);
  }

  public String getPage() {
    return PAGE;
  }

  public String getPageKey() {
    return PAGE;
  }

  public String getPageType() {
    return PAGE;
  }
}
