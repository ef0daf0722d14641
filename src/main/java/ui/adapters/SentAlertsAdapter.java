/*
 * Shows the alerts the user has sent as cards in a RecyclerView hosted by AlertsOutFragment.
 * Binding fills each card with name, email, time, an avatar file keyed by fbUid, a severity dot
 * and a highlight taken from the host's selection. Long clicks toggle selection; plain clicks
 * toggle it while a selection exists and otherwise open AlertActivity with the alert's fields.
 * Three inner receivers share the sentAlerts field: removal by id edits it in place, and add and
 * refresh replace it with getOutgoingAlerts() before notifying.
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

import alerts.received.AlertsOutFragment;
import app.data.entity.Alert;

import java.io.File;
import java.util.List;
import java.util.Objects;

import za.co.zalvito.callforhelpkt.R;
import za.co.zalvito.callforhelpkt.activities.AlertActivity;
import za.co.zalvito.callforhelpkt.app.CallForHelpApp;

public class SentAlertsAdapter extends RecyclerView.Adapter<SentAlertsAdapter.SentAlertViewHolder> {

    /**
     * Begins as the caller's list, stored without a copy, so removals also change the caller's
     * list. Add and refresh broadcasts point the field at a new outgoing-alerts query result.
     */
    private List<Alert> sentAlerts;
    /**
     * Supplies the context, resources, selection set (getAlerts, addAlert, removeAlert),
     * setFabsVisible and startActivity.
     */
    private AlertsOutFragment host;
    private SentAlertsAdapter.RemoveReceiver removeReceiver;
    private SentAlertsAdapter.SentAlertAddReceiver addReceiver;
    private SentAlertsAdapter.SentAlertRefreshReceiver refreshReceiver;

    /**
     * Caches the card's child views for one inflated alerts_card. cardView is the root view, cast
     * to CardView during binding, so the layout's root must be a CardView.
     */
    static class SentAlertViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView emailView;
        TextView timeView;
        ImageView iconView;
        ImageView severityView;
        View cardView;

        SentAlertViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name_surname);
            emailView = itemView.findViewById(R.id.contact_email);
            timeView = itemView.findViewById(R.id.contact_time);
            iconView = itemView.findViewById(R.id.icon_image);
            severityView = itemView.findViewById(R.id.severity);
            cardView = itemView;
        }
    }

    public SentAlertsAdapter(AlertsOutFragment host, List<Alert> sentAlerts){
        this.host = host;
        this.sentAlerts = sentAlerts;
        // The receivers read host and sentAlerts, which are assigned above. Any exception here is
        // printed and swallowed, so the adapter is still created.
        try {
            removeReceiver = new RemoveReceiver();
            this.host.unregisterReceiver(removeReceiver, new IntentFilter("callforhelp.sentalertsrecycleradapter.removeitem"));
            addReceiver = new SentAlertAddReceiver();
            this.host.unregisterReceiver(addReceiver, new IntentFilter("callforhelp.sentalertsrecycleradapter.additem"));
            refreshReceiver = new SentAlertRefreshReceiver();
            this.host.unregisterReceiver(refreshReceiver, new IntentFilter("callforhelp.sentalertsrecycleradapter.refresh"));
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
    public SentAlertsAdapter.SentAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself. parent is still
        // passed so the root's layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_card, parent, false);
        SentAlertsAdapter.SentAlertViewHolder pvh = new SentAlertsAdapter.SentAlertViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final SentAlertsAdapter.SentAlertViewHolder holder, final int position) {
        // position is only valid here. The click handlers use holder.getAdapterPosition() instead,
        // since rows may shift after binding.
        String nameSurname = sentAlerts.get(position).getName() + " " + sentAlerts.get(position).getSurname();

        holder.nameView.setText(nameSurname);
        holder.emailView.setText(sentAlerts.get(position).getEmail());
        holder.timeView.setText(sentAlerts.get(position).getTime());


        try {
            // Path is <external storage>/Android/data/<package>/Files/<fbUid>.png. A null host
            // context makes requireNonNull throw, and the catch leaves the icon as the recycled
            // card had it.
            File imgFile = new  File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + Objects.requireNonNull(host.getContext()).getPackageName() + "/Files/"  + sentAlerts.get(position).getFbUid() + ".png");
            if(imgFile.exists()){
                holder.iconView.setImageURI(Uri.fromFile(imgFile));
            } else {
                holder.iconView.setImageResource(R.drawable.avatar_placeholder);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        CardView cv = (CardView) holder.cardView;
        // Reapplied on every bind; the radius is in pixels.
        cv.setRadius(16);
        cv.setUseCompatPadding(true);
        cv.setPreventCornerOverlap(true);
        cv.setCardElevation(4.0f);

        // "0", "1" and "2" pick green, orange and red dots. Other levels leave severity null, so
        // the dot from the card's previous row stays.
        Drawable severity = null;
        //noinspection ConstantConditions
        switch (sentAlerts.get(position).getLevel()) {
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

        // Selection is owned by the host, so recycled cards are re-marked from its list. contains
        // depends on Alert's equality.
        if (host.getAlerts().contains(sentAlerts.get(position))) {
            holder.cardView.setSelected(true);
        } else {
            holder.cardView.setSelected(false);
        }
        // The colour follows the flag, or the card keeps the colour of the row it showed before.
        cv.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), cv.isSelected() ? R.color.colorAccentPrimaryTwoLightAlpha : R.color.pureWhite));

        if (holder.cardView != null) {
            // A long click always flips selection and returns true, which stops the plain click
            // from firing too. Clearing the last selected alert calls setFabsVisible(true); any
            // selection calls it with false.
            holder.cardView.setOnLongClickListener(v -> {
                CardView temp = (CardView) v;

                if (v.isSelected()) {
                    v.setSelected(false);
                    v.invalidate();
                    temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.pureWhite));
                    // The alert is read at the card's current adapter position, not the position
                    // captured at bind time.
                    host.removeAlert(sentAlerts.get(holder.getAdapterPosition()));
                    if (host.getAlerts().isEmpty()) host.setFabsVisible(true);
                } else {
                    v.setSelected(true);
                    temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.colorAccentPrimaryTwoLightAlpha));
                    v.invalidate();
                    host.addAlert(sentAlerts.get(holder.getAdapterPosition()));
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
                        host.removeAlert(sentAlerts.get(holder.getAdapterPosition()));
                        if (host.getAlerts().isEmpty()) host.setFabsVisible(true);
                    } else {
                        v.setSelected(true);
                        temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.colorAccentPrimaryTwoLightAlpha));
                        v.invalidate();
                        host.addAlert(sentAlerts.get(holder.getAdapterPosition()));
                        host.setFabsVisible(false);
                    }
                } else {
                    // The extras come from the alert at the current adapter position.
                    // "alert_level" is always "0" and "from_db" always true here.
                    Intent i = new Intent(host.getContext(), AlertActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_MAIN);
                    i.putExtra("alert_level", "0");
                    i.putExtra("from_name", sentAlerts.get(holder.getAdapterPosition()).getName());
                    i.putExtra("from_surname", sentAlerts.get(holder.getAdapterPosition()).getSurname());
                    i.putExtra("from_email", sentAlerts.get(holder.getAdapterPosition()).getEmail());
                    i.putExtra("from_uid", sentAlerts.get(holder.getAdapterPosition()).getFbUid());
                    i.putExtra("from_location", sentAlerts.get(holder.getAdapterPosition()).getLocation());
                    i.putExtra("time", sentAlerts.get(holder.getAdapterPosition()).getTime());
                    i.putExtra("direction", sentAlerts.get(holder.getAdapterPosition()).getDirection());
                    i.putExtra("from_db", true);

                    host.startActivity(i);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current field, which the add and refresh receivers replace before notifying.
        return sentAlerts.size();
    }


    /**
     * Removes the first sent alert whose id equals the "id" extra and notifies that row. A missing
     * extra yields -1 and returns at once, so id -1 never matches. Per-alert exceptions are
     * printed and the scan continues; with no match nothing is notified.
     */
    public class RemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("id", -1);
            if (id == -1) return;

            for (int i = 0; i < sentAlerts.size(); i++) {
                Alert alert = sentAlerts.get(i);
                try {
                    if (alert.getId() == id) {
                        sentAlerts.remove(alert);
                        // i is the removed entry's old index, which is what notifyItemRemoved
                        // expects. Returning avoids reading the shifted indices.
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
     * Replaces the list with a fresh query of sent alerts, then notifies an insert at the first
     * row whose sender uid equals the "uid" extra. If none matches, the whole list is refreshed.
     */
    public class SentAlertAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If the context or database is null, requireNonNull throws, and the catch returns
                // with the old list and no notify.
                sentAlerts = Objects.requireNonNull(CallForHelpApp.Companion.getOrCreateDatabase(Objects.requireNonNull(host.getContext()))).alertDao().getOutgoingAlerts();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            // Without the extra, uid is null and matches the first alert whose fbUid is null,
            // because Objects.equals treats two nulls as equal.
            String uid = intent.getStringExtra("uid");

            for (int i = 0; i < sentAlerts.size(); i++) {
                if (Objects.equals(sentAlerts.get(i).getFbUid(), uid)) {
                    // For fbUids x1, x2 and the extra "x2", this notifies an insert at row 1 and
                    // returns.
                    notifyItemInserted(i);
                    return;
                }
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Reloads outgoing alerts and redraws one row only when the "file" extra equals that row's
     * fbUid plus ".png" and the size matches the pre-reload size. The query is not wrapped in a
     * try, so its failures propagate from onReceive.
     */
    public class SentAlertRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A reload that changes the list's size refreshes every row, not only the file's one.
            int oldSize = sentAlerts.size();
            sentAlerts = Objects.requireNonNull(CallForHelpApp.Companion.getOrCreateDatabase(Objects.requireNonNull(host.getContext()))).alertDao().getOutgoingAlerts();

            String file = intent.getStringExtra("file");
            if (file != null){
                if (!file.isEmpty()) {
                    for (int i = 0; i < sentAlerts.size(); i++) {
                        // Example: 3 alerts before and after, file "x2.png", row 0 has fbUid "x2":
                        // only row 0 changes. A reload to 2 alerts fails the size test on every
                        // row and falls through.
                        if (Objects.equals(sentAlerts.get(i).getFbUid() + ".png", file) && sentAlerts.size() == oldSize){
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

            // Covers a null or empty file, no matching alert, and any size change.
            notifyDataSetChanged();

        }
    }
}
