/*
 * Base for activities drawn as a dialog: onCreate swaps in a dialog layout with a hidden title, a
 * content area holding a message view and a hidden button row. Subclasses fill the content with
 * setDialogContent and reveal buttons with showPositiveButton and showNegativeButton, whose clicks
 * reach the abstract onPositiveClicked and onNegativeClicked. Because the layout is set with
 * setContentView, BaseActivity's title-bar wiring does not run and its title fields stay null.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.ButtonTextHelper;
import com.mitavel.security.storage.AppPrefs;

public abstract class BaseDialogActivity extends BaseActivity {

    protected TextView messageTextView;
    protected TextView tipTextView;
    protected ViewGroup contentLayout;
    protected ViewGroup titleLayout;
    protected Button positiveButton;
    protected Button negativeButton;
    protected ImageView titleIconView;
    protected LinearLayout buttonsLayout;

    @Override
    protected void onCreate( Bundle bundle ) {
        super.onCreate( bundle );

        // setContentView is used rather than setContentLayout because this layout has no title bar
        // for initViews to find.
        setContentView( R.layout.base_dialog_activity_layout );
        titleIconView = (ImageView) findViewById( R.id.view_dialog_title_icon );
        titleLayout = (ViewGroup) findViewById( R.id.layout_dialog_title );
        titleLayout.setVisibility( View.GONE );
        tipTextView = (TextView) titleLayout.findViewById( R.id.view_dialog_tip );
        contentLayout = (ViewGroup) findViewById( R.id.layout_dialog_content );
        messageTextView = (TextView) contentLayout.findViewById( R.id.view_dialog_msg );
        buttonsLayout = (LinearLayout) findViewById( R.id.layout_dialog_buttons );
        negativeButton = (Button) findViewById( R.id.btn_negative );
        positiveButton = (Button) findViewById( R.id.btn_positive );
        // The button row and both buttons start hidden; each show method reveals its own button
        // and the row.
        buttonsLayout.setVisibility( View.GONE );
        negativeButton.setVisibility( View.GONE );
        positiveButton.setVisibility( View.GONE );
        if(new AppPrefs().useArabicDefault()){
            // Scale the button text relative to an 800px tall screen
            float factor=getResources().getDisplayMetrics().heightPixels / 800f;
            float textFontSize = getResources().
                    getDimension( R.dimen.small_dialog_button_textsize )*factor;
            negativeButton.getPaint().setTextSize( textFontSize);
            positiveButton.getPaint().setTextSize( textFontSize );
        }
    }

    /**
     * super.finish sets the push-right animation, and the call below replaces it, so the dialog
     * closes without sliding.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition( R.anim.no_move_animation, R.anim.no_move_animation );
    }

    /**
     * An Integer is inflated as a layout id and a View is used as it is; anything else, null
     * included, leaves the content untouched. Replacing the content removes the message view too,
     * so messageTextView then points to a detached view.
     */
    public ViewGroup setDialogContent( Object value ) {
        View view = null;
        if ( value instanceof Integer ) {
            LayoutInflater inflater = LayoutInflater.from( this );
            view = inflater.inflate( Integer.valueOf( value.toString() ), null );
        } else if ( value instanceof View ) {
            view = (View) value;
        }
        if ( view == null ) {
            return contentLayout;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        contentLayout.removeAllViews();
        contentLayout.addView( view, lp );
        return contentLayout;
    }

    /**
     * Each call sets a new click listener, replacing the one before; the key's type is whatever
     * ButtonTextHelper accepts.
     */
    public void showPositiveButton(Object key) {
        ButtonTextHelper.setText( positiveButton, key );
        positiveButton.setVisibility( View.VISIBLE );
        buttonsLayout.setVisibility( View.VISIBLE );
        positiveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( final View view ) {
                onPositiveClicked();
            }
        } );
    }

    protected abstract void onPositiveClicked();

    protected abstract void onNegativeClicked();

    public void showNegativeButton(Object key) {
        ButtonTextHelper.setText( negativeButton, key );
        negativeButton.setVisibility( View.VISIBLE );
        buttonsLayout.setVisibility( View.VISIBLE );
        negativeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( final View view ) {
                onNegativeClicked();
            }
        } );
    }
}
