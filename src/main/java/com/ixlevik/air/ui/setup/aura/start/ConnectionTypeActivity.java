/*
 * Lets the user pick how a device will connect by listing connection types in a RecyclerView, then
 * passes the choice to InstructionsActivity. onCreate fills the shared connectionTypes list with
 * localized labels, gives that same list to ConnectionTypeAdapter, and wires the toolbar and next
 * button. Row taps come back through onConnectionSelected, which records selectedType and resets
 * each item's selected flag before redrawing. The next button starts InstructionsActivity for a
 * result with selectedType as an extra, and a RESULT_OK answer closes this screen.
 */
package com.ixlevik.air.ui.setup.aura.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.databinding.ConnectionTypeFragmentBinding;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeAdapter.ConnectionItem;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeAdapter.ConnectionSelectionListener;
import com.uhooair.biz.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectionTypeActivity extends BaseActivity implements ConnectionSelectionListener {
    /**
     * Set in onCreate; every later read checks it and throws UninitializedPropertyAccessException
     * if it is still null.
     */
    private ConnectionTypeFragmentBinding binding;
    /**
     * Request code for the InstructionsActivity launch; onActivityResult reacts only when the
     * returned code matches it.
     */
    private final int requestCode = 1101;
    /**
     * The adapter holds this same list instance, so flag changes made here show up after
     * notifyDataSetChanged.
     */
    private final List<ConnectionItem> connectionTypes = new ArrayList<>();
    private ConnectionTypeAdapter adapter;
    /**
     * Starts as WIFI to match the Wi-Fi item that populateConnectionTypes creates already
     * selected; this value is sent as the intent extra when next is pressed.
     */
    private ConnectionType selectedType = ConnectionType.WIFI;

    private final void populateConnectionTypes() {
        // Replace the default labels with the localized ones
        ConnectionType wifi = ConnectionType.WIFI;
        String wifiText = this.getString(R.string.wifi);
        Intrinsics.checkNotNullExpressionValue(wifiText, "getString(R.string.wifi)");
        // Enum constants are process-wide singletons, so this label change is seen by every later
        // reader of ConnectionType.WIFI, not just this screen.
        wifi.setText(wifiText);
        ConnectionType ethernet = ConnectionType.ETHERNET;
        String ethernetText = this.getString(R.string.ethernet);
        Intrinsics.checkNotNullExpressionValue(ethernetText, "getString(R.string.ethernet)");
        ethernet.setText(ethernetText);
        ConnectionType simCard = ConnectionType.SIM_CARD;
        String simCardText = this.getString(R.string.sim_card);
        Intrinsics.checkNotNullExpressionValue(simCardText, "getString(R.string.sim_card)");
        simCard.setText(simCardText);

        // Clearing first keeps repeated calls from appending duplicate rows.
        this.connectionTypes.clear();
        // Wi-Fi is added selected; the SIM card item uses the default-argument constructor with
        // mask 2, which forces selected to false whatever value is passed.
        this.connectionTypes.addAll(CollectionsKt.listOf(new ConnectionItem[]{new ConnectionItem(wifi, true), new ConnectionItem(simCard, false, 2, (DefaultConstructorMarker) null)}));
    }

    private final void updateSelection(ConnectionItem item, ConnectionItem activeConnection) {
        // Selection is matched by type, not identity: after a SIM card tap, the Wi-Fi item becomes
        // false and the SIM card item true.
        item.setSelected(item.getType() == activeConnection.getType());
    }

    @Override
    public void onConnectionSelected(ConnectionItem connection) {
        Intrinsics.checkParameterIsNotNull(connection, "connection");
        this.selectedType = connection.getType();


        ConnectionItem item;
        // The update clause runs after each next(), so every item in the list is compared against
        // the tapped one exactly once.
        for (Iterator<ConnectionItem> iterator = this.connectionTypes.iterator(); iterator.hasNext(); this.updateSelection(item, connection)) {
            item = iterator.next();
        }

        ConnectionTypeAdapter currentAdapter = this.adapter;

        if (currentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // A full rebind is used because both the previously selected row and the new one change
        // their check mark.
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the launch made here closes this screen; a cancel or any
        // other request code leaves it open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewDataBinding dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_select_connection_type);
        Intrinsics.checkNotNullExpressionValue(dataBinding, "DataBindingUtil.setConte\u2026y_select_connection_type)");
        this.binding = (ConnectionTypeFragmentBinding) dataBinding;
        // Fills the list before the adapter and RecyclerView are attached, so the first layout
        // already shows the rows.
        this.populateConnectionTypes();
        // The activity serves both as the Context used for inflation and as the selection
        // listener.
        this.adapter = new ConnectionTypeAdapter(this, this, this.connectionTypes);
        ConnectionTypeFragmentBinding currentBinding = this.binding;

        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        currentBinding.connectionTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        currentBinding = this.binding;

        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        currentBinding.connectionTypeRecyclerView.setAdapter(this.adapter);
        currentBinding = this.binding;

        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        currentBinding.toolbar.setNavigationOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ConnectionTypeActivity.this.onBackPressed();
            }
        }));
        currentBinding = this.binding;

        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        currentBinding.nextButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ConnectionTypeActivity activity = ConnectionTypeActivity.this;
                int code = activity.requestCode;
                Intent intent = new Intent(activity, InstructionsActivity.class);
                // ConnectionType is an enum and therefore Serializable, so it travels as a
                // serializable extra under this key.
                intent.putExtra("extra_connection_type", ConnectionTypeActivity.this.selectedType);
                activity.startActivityForResult(intent, code);
            }
        }));
    }

    /**
     * Labels live in a mutable field; the constructor values are defaults that
     * populateConnectionTypes overwrites with localized strings.
     */
    public static enum ConnectionType {
        WIFI("Wi-Fi"),
        ETHERNET("Ethernet"),
        SIM_CARD("SIM Card");

        private String text;

        private ConnectionType(String text) {
            this.text = text;
        }

        public final String getText() {
            return this.text;
        }

        public final void setText(String text) {
            Intrinsics.checkParameterIsNotNull(text, "<set-?>");
            this.text = text;
        }
    }
}
