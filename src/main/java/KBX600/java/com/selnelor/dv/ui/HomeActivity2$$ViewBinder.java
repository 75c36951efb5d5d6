/*
 * Binds the home activity's views for ButterKnife. bind looks up each required view in the source
 * by resource id, casts it to the type of the target's field and stores it there. For the four
 * bottom navigation items it also installs a debouncing click listener that forwards to
 * target.onViewClicked. unbind nulls the same fourteen fields. bind must run before the target
 * reads any of these fields, since they are null until then.
 */
package KBX600.java.com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.weight.BottomButtomItem;

public class HomeActivity2$$ViewBinder<T extends HomeActivity2> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the source, so a layout missing any of
        // these ids fails at bind time; the quoted text only names the field in that error.
        view = (View) finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
        // castView checks that the found view fits the field's declared type and reports the same
        // field name if the layout uses another view class.
        target.titleLayout = (RelativeLayout) finder.castView(view, R.id.layout_title, "field 'titleLayout'");
        view = (View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
        target.icBack = (ImageView) finder.castView(view, R.id.ic_back, "field 'icBack'");
        view = (View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
        target.centerLogo = (ImageView) finder.castView(view, R.id.center_logo, "field 'centerLogo'");
        // The description names both the field and the method because this view also gets the
        // click listener installed just below.
        view = (View) finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
        target.bottomCamera = (BottomButtomItem) finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // All four bottom items share this one handler, which tells them apart by
                // clickedView's id.
                target.onViewClicked(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
        target.bottomVideo = (BottomButtomItem) finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
        target.bottomPhoto = (BottomButtomItem) finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
        target.bottomUser = (BottomButtomItem) finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The remaining lookups install no listeners; the activity wires the delete and select-all
        // buttons itself in initBottomFileSelect.
        view = (View) finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'");
        target.bottomLinear = (LinearLayout) finder.castView(view, R.id.bottom_linear, "field 'bottomLinear'");
        view = (View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
        target.ivSave = (ImageView) finder.castView(view, R.id.iv_save, "field 'ivSave'");
        view = (View) finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'");
        target.framelayout = (FrameLayout) finder.castView(view, R.id.framelayout, "field 'framelayout'");
        view = (View) finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'");
        target.bottomRela = (RelativeLayout) finder.castView(view, R.id.bottom_rela, "field 'bottomRela'");
        view = (View) finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles'");
        target.deleteFiles = (Button) finder.castView(view, R.id.delete_files, "field 'deleteFiles'");
        view = (View) finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles'");
        target.selectAllFiles = (Button) finder.castView(view, R.id.select_all_files, "field 'selectAllFiles'");
        view = (View) finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'");
        target.selectFilesLayout = (LinearLayout) finder.castView(view, R.id.select_files_layout, "field 'selectFilesLayout'");
    }

    /**
     * Drops only the target's references to the views; the click listeners set in bind stay
     * attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.titleLayout = null;
        target.icBack = null;
        target.centerLogo = null;
        target.bottomCamera = null;
        target.bottomVideo = null;
        target.bottomPhoto = null;
        target.bottomUser = null;
        target.bottomLinear = null;
        target.ivSave = null;
        target.framelayout = null;
        target.bottomRela = null;
        target.deleteFiles = null;
        target.selectAllFiles = null;
        target.selectFilesLayout = null;
    }
}
