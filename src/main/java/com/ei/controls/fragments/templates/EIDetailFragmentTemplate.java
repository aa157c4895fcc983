package com.ei.controls.fragments.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.detail.EIDetailFooterNote;
import com.ei.detail.EIDetailImageButton;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Fragment to display an Item Detail.
 */
public abstract class EIDetailFragmentTemplate extends EIFragment implements EIFragmentCommonInterface {

    /**
     * The holders stay null until onCreateMainView. Before that, add and remove methods only
     * update the lists.
     */
    private ViewGroup detailHolder;
    private ViewGroup buttonHolder;
    private ViewGroup emptyViewHolder;
    /**
     * Root element whose sub-elements are the detail rows. onCreateMainView builds their views
     * from it.
     */
    private final EIDetailElement eiDetail = new EIDetailElement(null, null, 0);
    private final Vector<EIDetailElement> eiDetailButtons = new Vector<EIDetailElement>();
    private final Vector<EIDetailImageButton> eiDetailImageButtons = new Vector<EIDetailImageButton>();
    private final Vector<EIDetailFooterNote> eiDetailFooterNotes = new Vector<>();

    public EIDetailFragmentTemplate() {
    	super();
        this.emptyViewHolder = null;
    }

    public EIDetailElement getEiDetail() {
        return this.eiDetail;
    }

    /**
     * @return id of the layout to use to display this Detail Fragment.
     */
    public int getDetailLayout() {
        return R.layout.lisa_detail_layout;
    }

    /**
     * Detail Layout can define a sticky header. Override this method to activate this option.
     * @return if the layout used has a sticky header.
     */
    public boolean hasStickyHeader() {
        return false;
    }

    /* *******************************************************************
     * Item Detail
     * *******************************************************************/

    /**
     * Add an EIDetailElement.
     * @param eiDetailElement is the item to add.
     */
    public EIDetailElement addEIDetailElement(final EIDetailElement eiDetailElement) {
        // With a sticky header, once the holder has a child, further elements are refused and null
        // is returned. Before the holder exists, the element is only listed.
        if (hasStickyHeader() && detailHolder != null && detailHolder.getChildCount() != 0) {
            return null;
        }
        this.eiDetail.addSubElement(eiDetailElement);

        // The list is updated at once. The view change runs on the UI thread, so callers may be on
        // any thread.
        if (this.detailHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
                }
            });
        }
        // Visibility of the empty view is recomputed after every change.
        this.displayOrHideEmptyView();
        return eiDetailElement;
    }

    public void addEIDetailElement(final EIDetailElement eiDetailElement, final int position) {
        if (hasStickyHeader() && detailHolder != null && detailHolder.getChildCount() != 0) {
            return;
        }

        // position must be within 0..size, or ArrayList.add throws. The same index is used for the
        // holder's children.
        this.eiDetail.getSubElements().add(position, eiDetailElement);

        if (this.detailHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), position);
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove an EIDetailElement from this screen.
     * @param eiDetailElement is the item to remove.
     */
    public void removeEIDetailElement(final EIDetailElement eiDetailElement) {
        this.eiDetail.getSubElements().remove(eiDetailElement);

        if (this.detailHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes the view returned by the element's last inflateAndFillView.
                    detailHolder.removeView(eiDetailElement.getInflatedView());
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    public void replaceEIDetailElement(final EIDetailElement oldeiDetailElement, final EIDetailElement neweiDetailElement) {
        // The old element must be in the list. An index of -1 makes the add below throw.
        final int position = this.eiDetail.getSubElements().indexOf(oldeiDetailElement);
        this.eiDetail.getSubElements().remove(oldeiDetailElement);
        this.eiDetail.getSubElements().add(position, neweiDetailElement);

        if (this.detailHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looked up again in the holder, because the holder also contains footer notes
                    // and its indices can differ from the list's.
                    final int position = detailHolder.indexOfChild(oldeiDetailElement.getInflatedView());
                    detailHolder.removeView(oldeiDetailElement.getInflatedView());
                    detailHolder.addView(neweiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), position);
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove all EIDetailElements
     */
    public void removeAllEIDetailElement() {

        final ArrayList<EIDetailElement> subElements = this.eiDetail.getSubElements();
        // Walks backwards, so each removal drops the last entry and the indices still to visit
        // stay valid.
        for(int i = subElements.size() - 1 ; i >= 0 ; --i) {
            this.removeEIDetailElement(subElements.get(i));
        }
    }

    /**
     * Add an EIDetailFooterNote.
     * @param eiDetailFooterNote is the item to add.
     */
    public void addEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote) {
        this.eiDetailFooterNotes.add(eiDetailFooterNote);

        if (this.detailHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove an EIDetailFooterNote from this screen.
     * @param eiDetailFooterNote is the item to remove.
     */
    public void removeEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote) {
        this.eiDetailFooterNotes.remove(eiDetailFooterNote);

        if (this.detailHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailHolder.removeView(eiDetailFooterNote.getInflatedView());
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove all EIDetailFooterNote
     */
    public void removeAllEIDetailFooterNote() {

        int size = this.eiDetailFooterNotes.size();
        // Walks backwards because removeEIDetailFooterNote shrinks this same vector.
        for(int i = size - 1 ; i >= 0 ; --i) {
            this.removeEIDetailFooterNote(this.eiDetailFooterNotes.get(i));
        }
    }

    /* *******************************************************************
     * Item Detail Button
     * *******************************************************************/

    /**
     * Add an EIDetailElement button on this screen.
     * @param eiDetailButton is the item to add.
     */
    public void addEIDetailButton(final EIDetailElement eiDetailButton) {
        this.eiDetailButtons.add(eiDetailButton);

        if (this.buttonHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove an EIDetailElement button from this screen.
     * @param eiDetailButton is the item to remove.
     */
    public void removeEIDetailButton(final EIDetailElement eiDetailButton) {
        this.eiDetailButtons.remove(eiDetailButton);

        if (this.buttonHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonHolder.removeView(eiDetailButton.getInflatedView());
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove all EIDetailElements button
     */
    public void removeAllEIDetailButton() {

        int size = this.eiDetailButtons.size();
        // Walks backwards because removeEIDetailButton shrinks this same vector.
        for(int i = size - 1 ; i >= 0 ; --i) {
            this.removeEIDetailButton(this.eiDetailButtons.get(i));
        }
    }

    /* *******************************************************************
     * Item Detail ImageButton
     * *******************************************************************/

    /**
     * Add an EIDetailImageButton on this screen.
     * @param eiDetailButton is the item to add.
     */
    public void addEIDetailImageButton(final EIDetailImageButton eiDetailButton) {
        this.eiDetailImageButtons.add(eiDetailButton);

        if (this.buttonHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove an EIDetailImageButton from this screen.
     * @param eiDetailButton is the item to remove.
     */
    public void removeEIDetailImageButton(final EIDetailImageButton eiDetailButton) {
        this.eiDetailImageButtons.remove(eiDetailButton);

        if (this.buttonHolder != null && this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonHolder.removeView(eiDetailButton.getInflatedView());
                }
            });
        }
        this.displayOrHideEmptyView();
    }

    /**
     * Remove all EIDetailImageButtons
     */
    public void removeAllEIDetailImageButton() {

        int size = this.eiDetailImageButtons.size();
        // Walks backwards because removeEIDetailImageButton shrinks this same vector.
        for(int i = size - 1 ; i >= 0 ; --i) {
            this.removeEIDetailImageButton(this.eiDetailImageButtons.get(i));
        }
    }

    /* *******************************************************************
     * Lifecycle
     * *******************************************************************/
    @Override
    public View onCreateMainView(final LayoutInflater inflater, final ViewGroup container) {

        // inflate layout.
        final View mainView = inflater.inflate(this.getDetailLayout(), container, false);

        // The layout must provide holder_VG and button_holder_VG, which are used below without
        // checks. empty_holder_VG is optional.
        this.detailHolder = (ViewGroup) mainView.findViewById(R.id.holder_VG);
        this.buttonHolder = (ViewGroup) mainView.findViewById(R.id.button_holder_VG);
        this.emptyViewHolder = (ViewGroup) mainView.findViewById(R.id.empty_holder_VG);

        // get emptyView and add it.
        final View emptyView = this.getEmptyView();
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (emptyViewHolder != null && emptyView != null) {
            this.emptyViewHolder.addView(emptyView, layoutParams);
            // Gives the empty view the right visibility for the elements and buttons added so far.
            this.displayOrHideEmptyView();
        }

        // add sub detail.
        for (EIDetailElement subElement : this.eiDetail.getSubElements()) {
            // Elements added before the view existed are inflated here, in list order.
            this.detailHolder.addView(subElement.inflateAndFillView(this.getActivity().getLayoutInflater(), this.detailHolder));
        }

        // footer notes added before the view existed, after the elements.
        for (EIDetailFooterNote footerNote : this.eiDetailFooterNotes) {
            this.detailHolder.addView(footerNote.inflateAndFillView(this.getActivity().getLayoutInflater(), this.detailHolder));
        }

        // add buttons.
        for (EIDetailElement subElement : this.eiDetailButtons) {
            this.buttonHolder.addView(subElement.inflateAndFillView(this.getActivity().getLayoutInflater(), this.buttonHolder));
        }

        // image buttons added before the view existed, after the buttons.
        for (EIDetailImageButton imageButton : this.eiDetailImageButtons) {
            this.buttonHolder.addView(imageButton.inflateAndFillView(this.getActivity().getLayoutInflater(), this.buttonHolder));
        }

        return mainView;
    }

    /**
     * @return a View used as the Empty View, shown while there are no elements and no buttons.
     */
    protected View getEmptyView() {

        // The default empty view is a progress bar, shown until the first element or button
        // arrives. It is inflated without a root; the caller supplies MATCH_PARENT params.
        return this.getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
    }

    /**
     * Display the empty view if there are no elements and no buttons, otherwise make it gone.
     */
    private void displayOrHideEmptyView() {

        if (this.getEIActivity() != null) {
            this.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only detail elements and buttons count: footer notes and image buttons do
                    // not hide the empty view. The lists are read when the runnable runs, not when
                    // it is posted.
                    if(eiDetail.getSubElements().isEmpty() && eiDetailButtons.isEmpty()) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
        }
    }

    /**
     * No-op for layouts without empty_holder_VG.
     */
    private void hideEmptyView() {
        if (this.emptyViewHolder != null) {
            this.emptyViewHolder.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (this.emptyViewHolder != null) {
            this.emptyViewHolder.setVisibility(View.VISIBLE);
        }
    }
}
