package com.ei.adapters;

import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * Keeps checkedItems in step with each item's checked state. Every item must implement Checkable,
 * and at most one select-all item (view type VIEW_TYPE_SELECT_ALL) is allowed.
 */
public class EICheckableRecyclerViewAdapter extends EIRecyclerViewAdapter
{
	// <editor-fold desc="Fields">

	private RecyclerItem checkAllItem; // Reference the select all field here if one exists in the list.
	private ArrayList<RecyclerItem> checkedItems = new ArrayList<>( ); // Stores the checked items.
	private ArrayList<RecyclerItem> checkableItems = new ArrayList<>( ); // Stores all items in the recyclerview that implement Checkable.

	// </editor-fold>

	// <editor-fold desc="Constructors">

	public EICheckableRecyclerViewAdapter( EIRecyclerAdapterListener adapterListener )
	{
		super( adapterListener );
	}

	// </editor-fold>

	// <editor-fold desc="RecyclerViewAdapter override">

	@Override public void replaceItems( ArrayList<RecyclerItem> items, boolean notifyDataSetChanged )
	{
		checkedItems = new ArrayList<>( );
		// Copied, so later changes to the caller's list do not affect it.
		checkableItems = new ArrayList<>( items );
		checkAllItem = null;

		init( );
		fillCheckedItems( items );

		super.replaceItems( items, notifyDataSetChanged );
	}

	@Override public void addItems( ArrayList<RecyclerItem> items )
	{
		checkableItems.addAll( items );

		// Revalidates every item, both existing and new.
		init( );
		fillCheckedItems( items );

		super.addItems( items );
	}

	@Override public void addItem( RecyclerItem item )
	{
		checkableItems.add( item );

		// This skips init, so an item that is not Checkable fails here with a ClassCastException.
		updateCheckedItems( item );
		handleCheckAllItemState( true ); // Check selectAll field if every item is now checked, else uncheck it.

		super.addItem( item );
	}

	@Override public void clearItems( )
	{
		checkableItems.clear( );
		checkedItems.clear( );
		checkAllItem = null;

		super.clearItems( );
	}

	@Override public void removeItem( RecyclerItem item )
	{
		checkableItems.remove( item );
		checkedItems.remove( item );

		if( item.getViewType( ) == RecyclerViewType.VIEW_TYPE_SELECT_ALL )
		{
			checkAllItem = null;
		}

		super.removeItem( item );
	}

	// </editor-fold>

	// <editor-fold desc="Private methods">

	// <editor-fold desc="Initialisations">

	/**
	 * Called whenever items are put into the adapter.
	 */
	private void init( )
	{
		// Save the select all item if one exists & make sure all items are instances of checkable.
		for( RecyclerItem recyclerItem : checkableItems )
		{
			// The first VIEW_TYPE_SELECT_ALL item becomes the select-all item. The identity check lets init run
			// again over the stored item without throwing.
			if( recyclerItem.getViewType( ) == RecyclerViewType.VIEW_TYPE_SELECT_ALL && checkAllItem == null )
			{
				checkAllItem = recyclerItem;
			}

			else if( recyclerItem.getViewType( ) == RecyclerViewType.VIEW_TYPE_SELECT_ALL && recyclerItem != checkAllItem )
			{
				throw new IllegalArgumentException( "The list can contain only one item with viewType VIEW_TYPE_SELECT_ALL." );
			}

			if( !( recyclerItem instanceof Checkable ) )
			{
				throw new IllegalArgumentException( "RecyclerItems in your checkable list need to implement Checkable." );
			}
		}
	}

	/**
	 * Called when items are added to the adapter:
	 * checks every item if the select all item is checked,
	 * otherwise records the checked items and checks the select all item if we are supposed to.
	 */
	private void fillCheckedItems( ArrayList<RecyclerItem> items )
	{
		// If the select all item is checked, all items get checked.
		if( shouldCheckAllItems( ) )
		{
			// If select-all is already checked, newly added items are checked as well.
			setCheckedAllItems( true );
		}
		else
		{
			for( RecyclerItem item : items )
			{
				updateCheckedItems( item );
			}
			handleCheckAllItemState( true ); // Check selectAll field if we have to.
		}
	}

	// </editor-fold>

	/**
	 * Adds the item to or removes it from the checked items, according to its checked state.
	 */
	private void updateCheckedItems( RecyclerItem item )
	{
		Checkable checkableItem = ( Checkable ) item;
		if( checkableItem.isChecked( ) )
		{
			// Nothing prevents duplicates: an item recorded as checked twice is listed twice.
			// Removing an item that is absent does nothing.
			checkedItems.add( item );
		}
		else
		{
			checkedItems.remove( item );
		}
	}

	// </editor-fold>

	// <editor-fold desc="Public methods">

	/**
	 * Receives the CheckableRecyclerItem and performs selection actions before calling notify( Items )
	 */
	public void toggleSelection( RecyclerItem item, int position )
	{
		Checkable checkableItem = ( Checkable ) item;
		checkableItem.toggle( );

		updateCheckedItems( item );

		if( hasCheckAllItem( ) )
		{
			handleCheckAllItemState( checkableItem.isChecked( ) ); // Check or uncheck the select all item field.
			// The whole list is redrawn because the select-all row may change too.
			notifyDataSetChanged( );
		}
		else
		{
			notifyItemChanged( position );
		}
	}

	/**
	 * Toggle all items in the list.
	 */
	public void toggleAll( RecyclerItem recyclerItem )
	{
		Checkable checkableAllItem = ( Checkable ) recyclerItem;
		checkableAllItem.toggle( );

		setCheckedAllItems( checkableAllItem.isChecked( ) );
		notifyDataSetChanged( );
	}

	// </editor-fold>

	// <editor-fold desc="Helpers">
	private void handleCheckAllItemState( boolean afterAdditionToCheckedItems )
	{
		if( hasCheckAllItem( ) )
		{
			Checkable checkable = ( Checkable ) checkAllItem;
			// checkableItems includes the select-all item. For example, with 4 items plus
			// select-all (size 5), 4 checked gives 5 == 4 + 1, so it is checked. Passing false
			// always unchecks it.
			checkable.setChecked( afterAdditionToCheckedItems && checkableItems.size( ) == getCheckedItemsCount( ) + 1 ); // The select all item is checked only when every other item is checked.
		}
	}

	private void setCheckedAllItems( boolean isCheck )
	{
		checkedItems.clear( );
		for( RecyclerItem item : checkableItems )
		{
			Checkable checkableItem = ( Checkable ) item;
			checkableItem.setChecked( isCheck );

			// The select-all item is checked but never counted in checkedItems.
			if( isCheck && item.getViewType( ) != RecyclerViewType.VIEW_TYPE_SELECT_ALL )
			{
				checkedItems.add( item );
			}
		}
	}

	private boolean shouldCheckAllItems( )
	{
		return hasCheckAllItem( ) ? ( ( Checkable ) checkAllItem ).isChecked( ) : false;
	}

	private boolean hasCheckAllItem( )
	{
		return checkAllItem != null;
	}

	// </editor-fold>

	// <editor-fold desc="Getters">

	public ArrayList<RecyclerItem> getCheckedItems( )
	{
		// Returns the live list, so callers see later changes.
		return checkedItems;
	}

	public int getCheckedItemsCount( )
	{
		return checkedItems.size( );
	}

	// </editor-fold>
}
