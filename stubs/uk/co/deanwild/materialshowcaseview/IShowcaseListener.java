package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for the one-time hint library (uk.co.deanwild:materialshowcaseview, not served by any
 * reachable registry): told when a hint is shown and when it is dismissed.
 */
public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
