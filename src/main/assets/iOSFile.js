/* Added by the app to every page it shows (Utils.loadJsFileIntoString). Pages talk to the app by
   navigating to gs://command/arg/.../callback=id; the app answers by calling back the functions
   below, which hand the answer to the callback the page registered under that id. */
(function () {
    if (window.iOSCallbacks) {
        return;
    }
    var pending = {};
    var next = 1;
    window.iOSCallbacks = {
        add: function (callback) {
            var id = 'cb' + (next++);
            pending[id] = callback;
            return id;
        },
        run: function (id) {
            var callback = pending[id];
            delete pending[id];
            if (callback) {
                callback.apply(window, Array.prototype.slice.call(arguments, 1));
            }
        }
    };
    window.gsCommand = function (command, args, callback) {
        var parts = ['gs:/', command];
        for (var i = 0; i < (args || []).length; i++) {
            parts.push(encodeURIComponent(args[i]));
        }
        if (callback) {
            parts.push('callback=' + window.iOSCallbacks.add(callback));
        }
        window.location.href = parts.join('/');
    };
    window.iOSCallback = window.iOSCallback || function () {};
    window.iOSMessageBoxCallback = window.iOSMessageBoxCallback || function () {};
    window.iOSFileControlComplete = window.iOSFileControlComplete || function () {};
    window.iOSLocationCallback = window.iOSLocationCallback || function () {};
})();
