/*
 * Base for list screens of protection items, with a header, a buy button, a loading indicator and
 * a ListView. onCreate loads the shared layout through setContentLayout, then initProtectionViews
 * binds the views and calls the abstract populateItems to fill protectionItems before the adapter
 * is attached. Row taps reach the abstract onItemSelected, and header and buy clicks go to
 * overridable hooks through one id-based listener. The buy button is shown only to non-premium
 * users and is checked again when a dismissed status broadcast arrives.
 */
package com.mitavel.security.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.helper.DatabaseUpdater;
import com.mitavel.security.helper.LoadingIndicator;

import java.util.ArrayList;

public abstract class BaseProtectionActivity extends BaseActivity {

    protected ListView listView;
    protected ExpandableListView expandableListView;
    protected Resources resources;
    protected LinearLayout contentLayout;
    protected LinearLayout emptyContentLayout;
    protected ProtectionListAdapter listAdapter;
    protected LayoutInflater layoutInflater;
    protected ProgressBar progressBar;
    protected Button headerOnOffButton;
    protected Button headerOnOff2Button;
    protected LoadingIndicator loadingIndicator;
    protected ImageView headerIconView;
    protected TextView headerLine1View;
    protected TextView headerLine2View;
    protected TextView headerLine3View;
    protected TextView headerLine4View;
    protected TextView contentTitleView;
    protected View contentTitleLayout;
    protected View headerBackgroundView;
    protected Button headerRightButton;
    protected Button buyButton;
    protected ArrayList<ProtectionItem> protectionItems = new ArrayList<>();
    protected boolean useArabicDefault = false;
    protected LinearLayout headerOnOff2Layout;
    /**
     * Forwards every row tap to the subclass unchanged.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                onItemSelected( parent, view, position, id );
        }
    };
    /**
     * Dispatches by view id; the header on/off button, header right button and buy button get
     * their own hooks, and any other view goes to onViewClicked, which does nothing here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            int id = view.getId();
            if ( id == R.id.protection_list_header_onoff) {
                onHeaderOnOffClicked();
            } else if (id==R.id.protection_list_header_right) {
                onHeaderRightClicked();
            }else if ( id == R.id.btn_protection_list_buy ) {
                onBuyClicked();
            } else {
                onViewClicked( view );
            }
        }
    };

    @Override
    protected void onCreate( Bundle bundle ) {
        super.onCreate( bundle );

        // setContentLayout also runs BaseActivity.initViews, so this layout must contain the title
        // bar views.
        setContentLayout( R.layout.protection_list_layout );

        layoutInflater = LayoutInflater.from( this );
        listAdapter = new ProtectionListAdapter( this );

        resources = getResources();

        // The adapter, resources and this flag must be set first, because initProtectionViews uses
        // all three.
        useArabicDefault=preferences.useArabicDefault();
        initProtectionViews();
    }

    /**
     * Refills the same list object instead of making a new one, then tells the adapter its data is
     * no longer valid.
     */
    protected void resetList() {
        protectionItems.clear();
        populateItems( protectionItems );
        listAdapter.notifyDataSetInvalidated();
    }

    protected void initProtectionViews() {
        listView = (ListView) findViewById( R.id.view_listView );
        expandableListView = (ExpandableListView) findViewById( R.id.view_expandablelistView );
        // Only the flat list is used here; the expandable list is hidden.
        expandableListView.setVisibility( View.GONE );

        // populateItems runs during super.onCreate, so code a subclass puts after its own
        // super.onCreate call has not run yet when it is called.
        populateItems( protectionItems );
        listView.setAdapter( listAdapter );
        listView.setOnItemClickListener( itemClickListener );

        progressBar = (ProgressBar) findViewById( R.id.progressbar );

        headerIconView = (ImageView) findViewById( R.id.protection_list_header_icon );
        headerLine1View = (TextView) findViewById( R.id.protection_list_header_line1_tv );
        headerLine2View = (TextView) findViewById( R.id.protection_list_header_line2_tv );
        headerLine3View = (TextView) findViewById( R.id.protection_list_header_line3_tv );
        headerLine4View = (TextView) findViewById( R.id.protection_list_header_line4_tv );

        headerOnOffButton = (Button) findViewById( R.id.protection_list_header_onoff );
        headerOnOff2Layout = (LinearLayout) findViewById(R.id.header_onoff2_layout);
        headerOnOff2Button = (Button) findViewById(R.id.protection_list_header_onoff2);

        headerOnOffButton.setOnClickListener( clickListener );
        headerRightButton = (Button)findViewById( R.id.protection_list_header_right );
        headerRightButton.setOnClickListener(clickListener);

        headerBackgroundView = findViewById( R.id.protection_list_header_background );

        contentTitleLayout = findViewById( R.id.protection_list_content_title_layout );
        contentTitleView = (TextView) findViewById( R.id.protection_list_content_title );

        View customView = findViewById( R.id.custom_loading );
        // The loading view starts hidden and is shown or hidden through loadingIndicator.
        customView.setVisibility( View.GONE );
        loadingIndicator = new LoadingIndicator( customView );

        buyButton = (Button) findViewById( R.id.btn_protection_list_buy );
        if(useArabicDefault){
            // On the Arabic default, the buy text is set to a fixed smaller pixel size, with no
            // scaling for screen height.
            float textFontSize = resources.
                    getDimensionPixelSize( R.dimen.small_buy_textsize );
            buyButton.getPaint().setTextSize( textFontSize );
        }
        buyButton.setOnClickListener( clickListener );
        if ( userState.isPremium()  ) {
            buyButton.setVisibility( View.GONE );
        } else {
            buyButton.setVisibility( View.VISIBLE );
        }
        contentLayout = (LinearLayout) findViewById( R.id.protection_list_content );
        emptyContentLayout = (LinearLayout) findViewById( R.id.payment_protection_list_content_none );
    }

    protected int getColorValue(int colorId){
        return resources.getColor( colorId );
    }

    @Override
    protected void onEventDismissed() {
        // buyButton is null until initProtectionViews has run, and the dismissed broadcast can
        // arrive through a listener registered earlier in BaseActivity.onCreate.
        if ( buyButton != null ) {
            if ( userState.isPremium() ) {
                buyButton.setVisibility( View.GONE );
            } else {
                buyButton.setVisibility( View.VISIBLE );
            }
        }
    }

    protected void onBuyClicked() {
        // By default a buy tap runs the database update with contactServer set to false.
        loadData( false );
    }

    protected void loadData( boolean contactServer ) {
        DatabaseUpdater updater = new DatabaseUpdater();
        updater.update( this, contactServer );
    }

    @Override
    protected void onViewClicked( View view ) {
    }

    protected void onHeaderOnOffClicked() {
    }

    protected void onHeaderRightClicked() {
    }

    /**
     * Empty hook for subclasses to fill a row view for the item at index.
     */
    protected void bindItemView(int index, View cellView, ViewGroup viewGroup, ItemViewHolder itemViewHolder) {

    }

    protected void bindCheckBox(int index, View cellView, CheckBox checkBox) {
    }

    protected abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);

    /**
     * Subclasses add their rows to the given list; it is emptied before each call from resetList,
     * but not before the first call from initProtectionViews.
     */
    protected abstract void populateItems(ArrayList<ProtectionItem> protectionItems);
}
