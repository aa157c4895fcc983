/*
 * Drawer header cell that shows a User's name and login in the title and subtitle views of the
 * selfcare_drawer_header layout.
 */
package com.ei.selfcare.views;

import android.content.Context;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.selfcare.R;
import com.ei.selfcare.bo.InfosUtilisateur.User;
import com.ei.views.recycler.EIRecyclerCellView;

public class SelfcareBurgerHeader extends EIRecyclerCellView {
    private final TextView userName_TV;
    private final TextView login_TV;

    public SelfcareBurgerHeader(Context context) {
        super(context, R.layout.selfcare_drawer_header);
        userName_TV = (TextView) findViewById(R.id.title);
        login_TV = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    public void fillWithObject(Object object, RecyclerItem recyclerItem) {
        // Objects that are not a User are ignored, leaving whatever text was shown before in
        // place.
        if(object instanceof User) {
            User user = (User) object;
            userName_TV.setText(user.getUserName());
            login_TV.setText(user.getLogin());
        }
    }
}
