package Models;

import android.view.View;

/**
 * One page of a ViewPager: the view already built, the name the code looks it up by, and the
 * title its tab shows.
 */
public class ModelObject {
    View view;
    String viewName;
    String pageTitle;

    public ModelObject(View view, String viewName) {
        this.view = view;
        this.viewName = viewName;
    }

    public View getView() {
        return view;
    }

    public String getViewName() {
        return viewName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
}
