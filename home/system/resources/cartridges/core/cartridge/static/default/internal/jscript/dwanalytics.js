/* Placeholder for the analytics script every page links: the tracker a page asks for records nothing. */
var dw = dw || {};
dw.__dwAnalytics = dw.__dwAnalytics || {
    getTracker: function (trackingUrl) {
        return { trackPageView: function () {} };
    }
};
