/*
 * Shows a fixed set of prebuilt page views in a ViewPager, taking each page's view and title from
 * the ModelObject at that position. Each page's view object itself is the key the pager tracks, so
 * adding, matching and removing a page all act on the same view instance.
 */
package Modules.Administrare;

import Models.ModelObject;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    public ArrayList<ModelObject> list;

    public CustomPagerAdapter(Context context, ArrayList<ModelObject> list) {
        mContext = context;
        this.list=list;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ModelObject modelObject = list.get(position);
        ViewGroup layout = (ViewGroup) modelObject.getView();
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // a page still attached from an earlier instantiation is detached first.
        if(layout.getParent()!=null){
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        collection.addView(layout);
        // Returning the view as the page key is what lets isViewFromObject match by identity.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Only detaches the view; it stays in its ModelObject and is re-added on the next
        // instantiateItem.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ModelObject modelObject = list.get(position);
        return modelObject.getPageTitle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
