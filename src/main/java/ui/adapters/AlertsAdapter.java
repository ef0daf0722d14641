/*
 * Shows received alerts as cards in a RecyclerView hosted by ReceivedAlertsFragment, and keeps the
 * shown list in step with broadcasts. Binding fills each card from the alert at that position:
 * name, email, time, an avatar file named after the sender's fbUid, a coloured severity dot, and a
 * highlight when the host's selection holds the alert. Long clicks toggle selection; plain clicks
 * toggle it only while the selection is non-empty, and otherwise open AlertActivity with the
 * alert's details. The three inner receivers share the adapter's alerts field: removal deletes one
 * entry in place, while add and refresh swap in a fresh incoming-alerts query and then notify the
 * view.
 */
package ui.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import alerts.received.ReceivedAlertsFragment;
import app.data.entity.Alert;

import java.io.File;
import java.util.List;
import java.util.Objects;

import za.co.zalvito.callforhelpkt.R;
import za.co.zalvito.callforhelpkt.activities.AlertActivity;
import za.co.zalvito.callforhelpkt.app.CallForHelpApp;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {

    /**
     * Starts as the caller's own list, since the constructor stores the reference, so a removal
     * broadcast also shrinks the caller's list. An add or refresh broadcast points the field at
     * the DAO's result instead.
     */
    private List<Alert> alerts;
    /**
     * Supplies the context, resources, selection set (getAlerts, addAlert, removeAlert),
     * setFabsVisible and startActivity. Every bind, click and receiver goes through it.
     */
    private ReceivedAlertsFragment host;
    private RemoveReceiver removeReceiver;
    private AlertAddReceiver addReceiver;
    private AlertRefreshReceiver refreshReceiver;

    /**
     * Looks up the card's child views once per inflated layout, so binding needs no repeated
     * findViewById. cardView is the root itself, and onBindViewHolder casts it to CardView, so
     * alerts_card must have a CardView root.
     */
    static class AlertViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView emailView;
        TextView timeView;
        ImageView iconView;
        ImageView severityView;
        View cardView;

        AlertViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name_surname);
            emailView = itemView.findViewById(R.id.contact_email);
            timeView = itemView.findViewById(R.id.contact_time);
            iconView = itemView.findViewById(R.id.icon_image);
            severityView = itemView.findViewById(R.id.severity);
            cardView = itemView;
        }
    }

    public AlertsAdapter(ReceivedAlertsFragment host,  List<Alert> alerts){
        this.host = host;
        this.alerts = alerts;
        // Host and list are stored first because the receivers read both fields when a broadcast
        // arrives. Any exception in this block is printed and swallowed, so construction still
        // completes.
        try {
            removeReceiver = new RemoveReceiver();
            this.host.unregisterReceiver(removeReceiver, new IntentFilter("callforhelp.receivedalertsrecycleradapter.removeitem"));
            addReceiver = new AlertAddReceiver();
            this.host.unregisterReceiver(addReceiver, new IntentFilter("callforhelp.receivedalertsrecycleradapter.additem"));
            refreshReceiver = new AlertRefreshReceiver();
            this.host.unregisterReceiver(refreshReceiver, new IntentFilter("callforhelp.receivedalertsrecycleradapter.refresh"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterReceivers() {
        try {
            host.registerReceiver(removeReceiver, null);
            host.registerReceiver(addReceiver, null);
            host.registerReceiver(refreshReceiver, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the view itself. Passing parent still lets
        // the root's layout params be resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_card, parent, false);
        AlertViewHolder pvh = new AlertViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final AlertViewHolder holder, final int position) {
        // position is only valid during this call. The click handlers below re-read
        // holder.getAdapterPosition(), because later inserts or removals shift rows after binding.
        String nameSurname = alerts.get(position).getName() + " " + alerts.get(position).getSurname();

        holder.nameView.setText(nameSurname);
        holder.emailView.setText(alerts.get(position).getEmail());
        holder.timeView.setText(alerts.get(position).getTime());

        try {
            // Builds <external storage>/Android/data/<package>/Files/<fbUid>.png, for example
            // fbUid "u7" gives ".../Files/u7.png". If requireNonNull or the file check throws, the
            // catch prints it and binding continues with the icon left as the recycled card had
            // it.
            File imgFile = new  File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + Objects.requireNonNull(host.getContext()).getPackageName() + "/Files/"  + alerts.get(position).getFbUid() + ".png");
            if(imgFile.exists()){
                holder.iconView.setImageURI(Uri.fromFile(imgFile));
            } else {
                holder.iconView.setImageResource(R.drawable.avatar_placeholder);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        CardView cv = (CardView) holder.cardView;
        // These card settings are reapplied on every bind. The radius is in pixels, as
        // CardView.setRadius takes it.
        cv.setRadius(16);
        cv.setUseCompatPadding(true);
        cv.setPreventCornerOverlap(true);
        cv.setCardElevation(4.0f);

        // Levels "0", "1" and "2" map to green, orange and red dots. Any other level leaves
        // severity null, so the image view keeps whatever drawable the recycled card last held.
        Drawable severity = null;
        //noinspection ConstantConditions
        switch (alerts.get(position).getLevel()) {
            case "0": {
                severity = ResourcesCompat.getDrawable(host.getResources(), R.drawable.circle_green_alpha, null);
                break;
            }
            case "1": {
                severity = ResourcesCompat.getDrawable(host.getResources(), R.drawable.circle_orange_alpha, null);
                break;
            }
            case "2": {
                severity = ResourcesCompat.getDrawable(host.getResources(), R.drawable.circle_red_alpha, null);
                break;
            }
        }
        if (severity != null) holder.severityView.setImageDrawable(severity);

        // Selection state lives in the host, not the holder, so a recycled card is re-marked from
        // the host's list. contains relies on Alert's equality.
        if (host.getAlerts().contains(alerts.get(position))) {
            holder.cardView.setSelected(true);
        } else {
            holder.cardView.setSelected(false);
        }
        // The colour follows the flag, or the card keeps the colour of the row it showed before.
        cv.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), cv.isSelected() ? R.color.colorAccentPrimaryTwoLightAlpha : R.color.pureWhite));

        if (holder.cardView != null) {
            // A long click always toggles the card. Deselecting removes the alert from the host
            // and calls setFabsVisible(true) once nothing is left selected; selecting adds it and
            // hides them. Returning true consumes the event, so the plain click listener does not
            // also fire.
            holder.cardView.setOnLongClickListener(v -> {
                CardView temp = (CardView) v;

                if (v.isSelected()) {
                    v.setSelected(false);
                    v.invalidate();
                    temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.pureWhite));
                    // getAdapterPosition gives the row at click time, since the bound position may
                    // be stale after the list has shifted.
                    host.removeAlert(alerts.get(holder.getAdapterPosition()));
                    if (host.getAlerts().isEmpty()) host.setFabsVisible(true);
                } else {
                    v.setSelected(true);
                    temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.colorAccentPrimaryTwoLightAlpha));
                    v.invalidate();
                    host.addAlert(alerts.get(holder.getAdapterPosition()));
                    host.setFabsVisible(false);
                }

                return true;
            });

            // Toggles selection while a selection is active, otherwise opens the alert
            holder.cardView.setOnClickListener(v -> {
                CardView temp = (CardView) v;

                if (!host.getAlerts().isEmpty()) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.pureWhite));
                        v.invalidate();
                        host.removeAlert(alerts.get(holder.getAdapterPosition()));
                        if (host.getAlerts().isEmpty()) host.setFabsVisible(true);
                    } else {
                        v.setSelected(true);
                        temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.colorAccentPrimaryTwoLightAlpha));
                        v.invalidate();
                        host.addAlert(alerts.get(holder.getAdapterPosition()));
                        host.setFabsVisible(false);
                    }
                } else {
                    // Each extra is read from the alert at the card's current adapter position, so
                    // the activity gets the row the user sees. "alert_level" is always "0" and
                    // "from_db" always true on this path.
                    Intent i = new Intent(host.getContext(), AlertActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_MAIN);
                    i.putExtra("alert_level", "0");
                    i.putExtra("from_name", alerts.get(holder.getAdapterPosition()).getName());
                    i.putExtra("from_surname", alerts.get(holder.getAdapterPosition()).getSurname());
                    i.putExtra("from_email", alerts.get(holder.getAdapterPosition()).getEmail());
                    i.putExtra("from_uid", alerts.get(holder.getAdapterPosition()).getFbUid());
                    i.putExtra("from_location", alerts.get(holder.getAdapterPosition()).getLocation());
                    i.putExtra("time", alerts.get(holder.getAdapterPosition()).getTime());
                    i.putExtra("direction", alerts.get(holder.getAdapterPosition()).getDirection());
                    i.putExtra("from_db", true);

                    host.startActivity(i);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the field holds now. The add and refresh receivers replace the
        // field before they notify, so the RecyclerView reads the reloaded size.
        return alerts.size();
    }


    /**
     * Removes the first alert whose id equals the "id" extra and notifies that one row. -1 is the
     * missing-extra default and returns at once, so an alert whose id is -1 cannot be removed this
     * way. An exception from one alert is printed and the scan moves on; with no match nothing is
     * notified.
     */
    public class RemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("id", -1);
            if (id == -1) return;

            for (int i = 0; i < alerts.size(); i++) {
                Alert alert = alerts.get(i);
                try {
                    if (alert.getId() == id) {
                        alerts.remove(alert);
                        // i is still the removed entry's former index, so the notify targets the
                        // right row. The return stops the loop before it reads the shifted
                        // indices.
                        notifyItemRemoved(i);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reloads received alerts, then announces an insert at the first row, in list order, whose
     * sender uid equals the "uid" extra. With no match, the whole reloaded list is refreshed.
     */
    public class AlertAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null context or database makes requireNonNull throw. The catch then keeps the
                // old list and returns without notifying.
                alerts = Objects.requireNonNull(CallForHelpApp.Companion.getOrCreateDatabase(Objects.requireNonNull(host.getContext()))).alertDao().getIncomingAlerts();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            // A missing extra gives null, and Objects.equals then matches the first alert whose
            // fbUid is also null.
            String uid = intent.getStringExtra("uid");

            for (int i = 0; i < alerts.size(); i++) {
                if (Objects.equals(alerts.get(i).getFbUid(), uid)) {
                    // For a reloaded list with fbUids u1, u2, u3 and the extra "u2", this
                    // announces an insert at row 1 and stops.
                    notifyItemInserted(i);
                    return;
                }
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Reloads incoming alerts, then redraws only the row whose avatar file name (fbUid plus
     * ".png") equals the "file" extra, as long as the size is unchanged. A failing query is not
     * caught here, so it propagates out of onReceive with the old list kept.
     */
    public class AlertRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A reload that changes the list's size refreshes every row, not only the file's one.
            int oldSize = alerts.size();
            alerts = Objects.requireNonNull(CallForHelpApp.Companion.getOrCreateDatabase(Objects.requireNonNull(host.getContext()))).alertDao().getIncomingAlerts();

            String file = intent.getStringExtra("file");
            if (file != null){
                if (!file.isEmpty()) {
                    for (int i = 0; i < alerts.size(); i++) {
                        // Example: 4 alerts before and after the reload, file "u9.png", and row 2
                        // has fbUid "u9": only row 2 is changed. If the reload returns 5 alerts,
                        // the size test fails on every row and control falls through to the full
                        // refresh.
                        if (Objects.equals(alerts.get(i).getFbUid() + ".png", file) && alerts.size() == oldSize){
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

            // Reached for a null or empty file name, for a file with no matching alert, or for a
            // size change.
            notifyDataSetChanged();

        }
    }
}
