/*
 * Base for the app's full-screen activities: it applies the saved language, fixes portrait
 * orientation, wires a shared title bar and an options menu, and gives every screen the same slide
 * animations. A subclass calls setContentLayout so initViews can find the title views and fill the
 * title from getTitleText. Title taps and views wired through findClickableView all go through one
 * listener that dispatches to overridable hooks. A listener registered in onCreate and removed in
 * onDestroy turns finish and status-change broadcasts into onCloseRequested and the onEvent hooks,
 * so subclasses that override these lifecycle methods must call super.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mitavel.security.AircoverSecurityApplication;
import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.HtmlColorFormatter;
import com.mitavel.security.contacts.IntentUtils;
import com.mitavel.security.contacts.LocaleManager;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.customview.MessageDialog;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.preference.MainPreferenceActivity;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AppPrefs;

import java.util.HashMap;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Menu item ids; they are compile-time constants, so onOptionsItemSelected can use them as
     * case labels.
     */
    protected final int menuIdAccountManager = 1;
    protected final int menuIdSettings = 2;
    protected final int menuIdInvite = 3;
    protected final int menuIdShare = 4;
    protected final int menuIdFeedback = 5;
    protected final int menuIdToggleMode = 6;
    protected AccountSession userState = new AccountSession();
    protected AppPrefs preferences=new AppPrefs();
    protected LocaleManager localeManager=AircoverSecurityApplication.getInstance().getLocaleManager();
    protected FragmentManager fragmentManager;
    protected TextView titleTextView;
    protected View titleBackView;
    protected View titleRightView;
    protected Button titleRightButton;
    protected ImageView titleImage2View;
    protected ImageView titleTriangleView;
    private HashMap<MenuItem, Integer> menuItemTitles = new HashMap<MenuItem, Integer>();
    private BroadcastListener broadcastListener;

    /**
     * Tells the title back and right views apart by identity; any other view given this listener,
     * such as one from findClickableView, goes to onViewClicked.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            if ( view == titleBackView ) {
                onBackClicked( view );
            } else if ( view == titleRightView ) {
                onRightClicked( view );
            } else {
                onViewClicked( view );
            }
        }
    };

    {
        // Reacts to the finish broadcast and to status changes sent with a "param1" code
        broadcastListener = new BroadcastListener() {
            @Override
            public void onAction( Intent intent ) {
                String action = intent.getAction();
                if ( Actions.ACTION_FINISH.equals( action ) ) {
                    onCloseRequested();
                } else if ( Actions.ACTION_STATUS_CHANGED.equals( action ) ) {
                    // A missing extra reads as -1, so it is ignored like any code other than 0, 1
                    // or 2.
                    int code = intent.getIntExtra( "param1", -1 );
                    if ( code == 1 ) {
                        onEventRefreshed();
                    } else if ( code == 0 ) {
                        onEventCleared();
                    } else if(code==2){
                        onEventDismissed();
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate( Bundle bundle ) {
        // The locale is applied before super.onCreate and before any layout is inflated, so
        // resources resolve in the language stored in preferences.
        localeManager.setLocaleByTag(preferences.getLanguage());

        // Window features have to be requested before content is set, so this runs ahead of
        // super.onCreate and of any setContentView in a subclass.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        super.onCreate( bundle );
        fragmentManager = getSupportFragmentManager();
        // Paired with the unregister calls in onDestroy; the same listener instance is used for
        // both actions so both can be removed.
        Actions.getInstance().register( Actions.ACTION_FINISH, broadcastListener );
        Actions.getInstance().register( Actions.ACTION_STATUS_CHANGED, broadcastListener );
    }

    /**
     * Use this instead of plain setContentView when the layout has the title bar; setContentView
     * alone leaves every title field null.
     */
    protected void setContentLayout( int layoutId ) {
        setContentView( layoutId );
        initViews();
    }

    /**
     * The layout must contain title_back and title_right, because they get listeners right away
     * and a missing id throws here.
     */
    protected void initViews() {
        titleTextView = (TextView) findViewById( R.id.activity_name );
        titleBackView = findViewById( R.id.title_back );
        titleBackView.setOnClickListener( titleClickListener );
        titleRightView = findViewById( R.id.title_right );
        titleRightView.setOnClickListener( titleClickListener );
        titleImage2View = (ImageView) findViewById( R.id.title_image2 );
        titleTriangleView = (ImageView) findViewById( R.id.title_triangle );
        titleRightButton = (Button) findViewById( R.id.title_right_btn );

        updateTitle();
    }

    /**
     * An Integer is taken as a string resource id: returning R.string.settings goes to
     * setText(int) and shows the translated text, while any other object shows its toString().
     * Null leaves the text from the layout.
     */
    private void updateTitle() {
        Object title = getTitleText();
        if ( title != null ) {
            if ( title instanceof Integer ) {
                titleTextView.setText( Integer.valueOf( title.toString() ) );
            } else {
                titleTextView.setText( title.toString() );
            }
        }
    }

    protected void onViewClicked( View view ) {
    }

    protected void onBackClicked( View view ) {
        onBackPressed();
    }

    protected void onRightClicked( View view ) {
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Each item is added with order 0, so they appear in the order of these add calls, and
        // each item is mapped to its string resource id.
        Integer titleRes = R.string.account_manager;
        MenuItem item;
        item = menu.add( Menu.NONE, menuIdAccountManager, 0, titleRes ).setIcon( R.drawable.set_icon_gray_account_manager );
        menuItemTitles.put( item, titleRes );
        titleRes = R.string.settings;
        item = menu.add( Menu.NONE, menuIdSettings, 0, titleRes ).setIcon( R.drawable.set_icon_gray_settings );
        menuItemTitles.put( item, titleRes );
        titleRes = R.string.invite;
        item = menu.add( Menu.NONE, menuIdInvite, 0, titleRes ).setIcon( R.drawable.set_icon_gray_invite );
        menuItemTitles.put( item, titleRes );
        titleRes = R.string.share;
        item = menu.add( Menu.NONE, menuIdShare, 0, titleRes ).setIcon( R.drawable.set_icon_gray_share );
        menuItemTitles.put( item, titleRes );
        titleRes = R.string.feedback;
        item = menu.add( Menu.NONE, menuIdFeedback, 0, titleRes ).setIcon( R.drawable.set_icon_gray_feedback );
        menuItemTitles.put( item, titleRes );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        boolean processed=false;
        // This menu adds ids 1 to 5 only; menuIdToggleMode reaches toggleMode only when a subclass
        // adds an item with id 6. Unknown ids go to the framework.
        switch(id){
            case menuIdAccountManager:
                processed=openAccountManager(item);
                break;
            case menuIdSettings:
                processed=openSettings(item);
                break;
            case menuIdInvite:
                processed=openInvite(item);
                break;
            case menuIdShare:
                processed=shareApp(item);
                break;
            case menuIdFeedback:
                processed=sendFeedback(item);
                break;
            case menuIdToggleMode:
                processed=toggleMode(item);
                break;
            default:
                processed=super.onOptionsItemSelected(item);
                break;

        }
        return processed;
    }

    /**
     * Flips the stored premium flag: premium becomes 0, anything else becomes 1.
     */
    private boolean toggleMode(MenuItem item) {
        if ( userState.isPremium() ) {
            userState.setPremium( 0 );
        } else {
            userState.setPremium( 1 );
        }
        return true;
    }

    protected boolean openAccountManager(MenuItem item){
        Intent i = new Intent(this, AccountManagerActivity.class);
        startActivity( i );
        return true;
    }

    protected boolean openSettings(MenuItem item){
        final Intent intent = new Intent( this, MainPreferenceActivity.class );
        startActivity( intent );
        return true;
    }

    protected boolean shareApp(MenuItem item){
        Intent i = new Intent( Intent.ACTION_SEND );
        i.setType( "text/plain" );
        i.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share_title ) );
        // The share text is built from the share_text resource with the web string as its single
        // argument.
        i.putExtra( Intent.EXTRA_TEXT, HtmlColorFormatter.format(R.string.share_text,
                new Object[]{ getString( R.string.web ) } ) );
        startActivity( i );
        // Called after startActivity, so it replaces the push-left animation set by this class's
        // startActivity with one that does not move.
        overridePendingTransition( R.anim.no_move_animation, R.anim.no_move_animation );
        return true;
    }

    protected boolean openInvite(MenuItem item){
        Intent intent = new Intent();
        intent.setClass( this, InvitedFriendMainActivity.class );
        startActivity( intent );
        return true;
    }

    protected boolean sendFeedback(MenuItem item){
        startActivity( IntentUtils.createEmailIntent(
                new String[]{ getString( R.string.email ) }, null, "", "" ) );
        overridePendingTransition( R.anim.no_move_animation, R.anim.no_move_animation );
        return true;
    }

    /**
     * Hook for updateTitle; return a string resource id as an Integer or any object whose
     * toString() is the title, or null to keep the layout text.
     */
    protected Object getTitleText() {
        return null;
    }

    /**
     * The body is empty and super is not called, so the framework writes nothing to outState for
     * this activity.
     */
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
    }

    /**
     * Finds a view and routes its clicks to onViewClicked; the id must exist in the current
     * layout, or setOnClickListener throws.
     */
    protected View findClickableView( int id ) {
        View v = findViewById( id );
        v.setOnClickListener( titleClickListener );
        return v;
    }

    @Override
    protected void onStart() {
        // The locale is set again on each start so that a language changed while the activity was
        // stopped applies when it returns.
        localeManager.setLocaleByTag(preferences.getLanguage());
        super.onStart();
        FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession( this );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Actions.getInstance().unregister( Actions.ACTION_FINISH, broadcastListener );
        Actions.getInstance().unregister( Actions.ACTION_STATUS_CHANGED, broadcastListener );
    }

    protected void onEventCleared() {
    }

    protected void onEventRefreshed() {
    }

    protected void onEventDismissed() {
    }

    /**
     * Default reaction to the finish broadcast; every open screen built on this class closes when
     * it arrives.
     */
    protected void onCloseRequested() {
        finish();
    }

    /**
     * Clears the container's views without requesting a layout, then adds the fragment rather than
     * replacing it, so earlier fragments stay attached to the manager. commitAllowingStateLoss
     * lets this run even after state has been saved.
     */
    protected void replaceFragment( int layoutId, Fragment fragment ) {
        ((ViewGroup) findViewById( layoutId )).removeAllViewsInLayout();
        fragmentManager.beginTransaction().add( layoutId, fragment ).commitAllowingStateLoss();
    }

    protected void showMessageDialog( String message ) {
        // Built on the context from AppContextHolder rather than on this activity, unlike
        // showDialog2.
        MessageDialog dlg = new MessageDialog( AppContextHolder.getContext() );
        dlg.setMessage( message );
        dlg.show();
    }

    /**
     * Closing slides to the right and opening slides to the left, so moving forward and back look
     * opposite.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out );
    }

    @Override
    public void startActivity( Intent intent ) {
        super.startActivity( intent );
        overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
    }

    @Override
    public void startActivityForResult( Intent intent, int requestCode ) {
        super.startActivityForResult( intent, requestCode );
        overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
    }

    protected void showMessage( String message ) {
        showDialog2( null, message );
    }

    /**
     * A null title falls back to the app name; the OK button has no listener, and the dialog can
     * be cancelled with back.
     */
    protected void showDialog2( String title, String message ) {
        ConfirmDialog2 dialog = new ConfirmDialog2( this );
        if ( title == null ) {
            dialog.setTitle( R.string.app_name );
        } else {
            dialog.setTitleText( title );
        }
        dialog.setCancelable( true );
        dialog.setMessage( message );
        dialog.setPositiveButton( getString( R.string.ok ), null );
        dialog.show();
    }
}
