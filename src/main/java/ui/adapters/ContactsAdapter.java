/*
 * Shows the contacts in MyNetworkFragment as cards, each with a name, email, avatar and test
 * button. Binding marks a card selected when the host's item list contains its contact. If the
 * avatar file <uid>.png is absent, binding shows a placeholder and starts an ImageDownloadTask for
 * that same file name. Long clicks toggle selection, plain clicks toggle it only while something
 * is selected, and the test button sends an alert while test clicks remain. Three inner receivers
 * keep the shared contacts field current: removal by uid edits it in place, and additions or full
 * refreshes reload all contacts from the database.
 */
package ui.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import alerts.received.MyNetworkFragment;
import app.cloud.sync.ClickSyncHelper;
import app.alerts.AlertSender;
import app.data.entity.Contact;

import java.io.File;
import java.util.List;
import java.util.Objects;

import za.co.zalvito.callforhelpkt.R;
import za.co.zalvito.callforhelpkt.app.CallForHelpApp;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    /**
     * Holds the caller's list until an add broadcast or a full refresh replaces it with
     * getAllContacts(). RemoveReceiver edits whichever list is current in place.
     */
    private List<Contact> contacts;
    /**
     * Supplies the context, the selection set (getItems, addItem, removeItem) and setFabsVisible
     * for every bind, click and receiver.
     */
    private MyNetworkFragment host;
    private RemoveReceiver removeReceiver;
    private AddReceiver addReceiver;
    private RefreshReceiver refreshReceiver;

    /**
     * Finds the child views once per inflated contacts_card. The root doubles as cardView and is
     * cast to CardView when bound, so the layout must have a CardView root and a test_button.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView emailView;

        ImageView iconView;

        ImageButton testButton;

        View cardView;

        ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name_surname);
            emailView = itemView.findViewById(R.id.contact_email);
            iconView = itemView.findViewById(R.id.icon_image);
            testButton = itemView.findViewById(R.id.test_button);
            cardView = itemView;
        }
    }

    public void unregisterReceivers() {
        try {
            host.register(removeReceiver, null);
            host.register(addReceiver, null);
            host.register(refreshReceiver, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ContactsAdapter(MyNetworkFragment host, List<Contact> contacts){
        this.host = host;
        this.contacts = contacts;
        // Host and list are set first because the receivers read both. An exception while building
        // the receivers is printed and construction still completes.
        try {
            removeReceiver = new RemoveReceiver();
            this.host.unregister(removeReceiver, new IntentFilter("callforhelp.contactsrecycleradapter.removeitem"));
            addReceiver = new AddReceiver();
            this.host.unregister(addReceiver, new IntentFilter("callforhelp.contactsrecycleradapter.additem"));
            refreshReceiver = new RefreshReceiver();
            this.host.unregister(refreshReceiver, new IntentFilter("callforhelp.contactsrecycleradapter.refresh"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_card, parent, false);
        ContactViewHolder pvh = new ContactViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        // The bound position is used only while binding. The listeners below read
        // holder.getAdapterPosition() so they act on the row the card shows at click time.
        String nameSurname = contacts.get(position).getName() + " " + contacts.get(position).getSurname();

        holder.nameView.setText(nameSurname);
        holder.emailView.setText(contacts.get(position).getEmail());

        CardView cv = (CardView) holder.cardView;
        cv.setRadius(16);
        cv.setUseCompatPadding(true);
        cv.setPreventCornerOverlap(true);
        cv.setCardElevation(4.0f);
        // A recycled card shows whether the contact bound to it now is selected, and in its colour.
        cv.setSelected(host.getItems().contains(contacts.get(position)));
        cv.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), cv.isSelected() ? R.color.colorAccentPrimaryTwoLightAlpha : R.color.pureWhite));

        // Use the cached picture if present, otherwise download it
        File imgFile = new  File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + host.getContext().getPackageName() + "/Files/"  + contacts.get(position).getUid() + ".png");
        // The file name built above is uid plus ".png", for example uid "a1" gives
        // ".../Files/a1.png".
        if(imgFile.exists()){
            holder.iconView.setImageURI(Uri.fromFile(imgFile));
        } else {
            holder.iconView.setImageResource(R.drawable.avatar_placeholder);
            // The task is given the same uid.png name that the existence check above and
            // RefreshReceiver's match use, and it runs with the contact's profile image value. The
            // placeholder stays until a later bind finds the file.
            MyNetworkFragment.ImageDownloadTask imTask = new MyNetworkFragment.ImageDownloadTask();
            imTask.setContext(host.getContext());
            imTask.setFileName(contacts.get(position).getUid() + ".png");
            imTask.execute(contacts.get(position).getProfileImage());
        }

        // Both the send and the decrement use the contact at the card's current adapter position.
        // The count drops only after sendAlert is called; with no test clicks left, only a long
        // toast is shown.
        holder.testButton.setOnClickListener(v -> {
            if (ClickSyncHelper.hasTestClicks(host.getContext())) {
                Toast.makeText(host.getContext(), host.getContext().getString(R.string.sending), Toast.LENGTH_SHORT).show();
                AlertSender.Companion.sendAlert(contacts.get(holder.getAdapterPosition()), host.getContext());
                ClickSyncHelper.decrementTestClicks(host.getContext());
            } else {
                Toast.makeText(host.getContext(), host.getContext().getString(R.string.test_clicks_depleted), Toast.LENGTH_LONG).show();
            }
        });

        // A long click always toggles selection and returns true, so the plain click listener does
        // not also run. Removing the last selected contact calls setFabsVisible(true); any
        // selection hides them.
        holder.cardView.setOnLongClickListener(v -> {
            CardView temp = (CardView) v;

            if (v.isSelected()) {
                v.setSelected(false);
                v.invalidate();
                temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.pureWhite));
                host.removeItem(contacts.get(holder.getAdapterPosition()));
                if (host.getItems().isEmpty()) host.setFabsVisible(true);
            } else {
                v.setSelected(true);
                temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.colorAccentPrimaryTwoLightAlpha));
                v.invalidate();
                host.addItem(contacts.get(holder.getAdapterPosition()));
                host.setFabsVisible(false);
            }

            return true;
        });

        // A plain click only toggles selection while a selection is active
        holder.cardView.setOnClickListener(v -> {
            CardView temp = (CardView) v;

            // With an empty selection a plain click does nothing, so a long click is the only way
            // to start selecting.
            if (!host.getItems().isEmpty()) {
                if (v.isSelected()){
                    v.setSelected(false);
                    temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.pureWhite));
                    v.invalidate();
                    host.removeItem(contacts.get(holder.getAdapterPosition()));
                    if (host.getItems().isEmpty()) host.setFabsVisible(true);
                } else {
                    v.setSelected(true);
                    temp.setCardBackgroundColor(ContextCompat.getColor(host.getContext(), R.color.colorAccentPrimaryTwoLightAlpha));
                    v.invalidate();
                    host.addItem(contacts.get(holder.getAdapterPosition()));
                    host.setFabsVisible(false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the current field, which AddReceiver and RefreshReceiver replace before notifying.
        return contacts.size();
    }


    /**
     * Removes the first contact whose uid equals the "uid" extra and notifies that row alone.
     * There is no sentinel: a missing extra is null and matches a contact whose uid is null. With
     * no match, the list and the view are left untouched; an exception from one contact is printed
     * and the scan continues.
     */
    public class RemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");

            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                try {
                    if (Objects.equals(contact.getUid(), uid)) {
                        contacts.remove(contact);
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
     * Reloads every contact from the database, then announces an insert at the first row whose uid
     * matches the "uid" extra. With no match, the whole reloaded list is refreshed.
     */
    public class AddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null context or database makes requireNonNull throw, so the old list is kept
                // and nothing is notified.
                contacts = Objects.requireNonNull(CallForHelpApp.Companion.getOrCreateDatabase(Objects.requireNonNull(host.getContext()))).userDao().getAllContacts();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            String uid = intent.getStringExtra("uid");

            // For reloaded uids u1, u2, u3 and the extra "u3", this announces an insert at row 2.
            // A null extra matches the first contact with a null uid.
            for (int i = 0; i < contacts.size(); i++) {
                if (Objects.equals(contacts.get(i).getUid(), uid)) {
                    notifyItemInserted(i);
                    return;
                }
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Unlike AddReceiver, a file name that matches no contact leads to no notify at all. The file
     * branch does not reload, so it redraws a row of the list already held.
     */
    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With a file name only the matching item is refreshed, otherwise the whole list is reloaded
            String file = intent.getStringExtra("file");
            if (file != null && !file.isEmpty()) {
                for (int i = 0; i < contacts.size(); i++) {
                    // For file "a1.png" and contacts with uids b2, a1, row 1 is redrawn and the
                    // loop stops.
                    if (Objects.equals(contacts.get(i).getUid() + ".png", file)){
                        notifyItemChanged(i);
                        return;
                    }
                }
            } else {
                try {
                    // requireNonNull throws NullPointerException for a null context or database,
                    // the one exception caught here. In that case the old list stays and no notify
                    // happens. Other exceptions propagate.
                    contacts = Objects.requireNonNull(CallForHelpApp.Companion.getOrCreateDatabase(Objects.requireNonNull(host.getContext()))).userDao().getAllContacts();
                    notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
