// The bridge a page gets after each load: pages send commands by navigating to gs://<command>/<args>,
// the app answers through iOSCallback(...) or iOSCallbacks.run('<id>', ...).
(function () {
    if (window.iOSCallbacks) {
        return;
    }
    var nextId = 1;
    var waiting = {};
    window.iOSCallbacks = {
        add: function (callback) {
            var id = String(nextId++);
            waiting[id] = callback;
            return id;
        },
        run: function (id) {
            var callback = waiting[id];
            delete waiting[id];
            if (callback) {
                callback.apply(null, Array.prototype.slice.call(arguments, 1));
            }
        }
    };
    window.gsCommand = function (command, args, callback) {
        var url = 'gs://' + command;
        for (var i = 0; i < (args || []).length; i++) {
            url += '/' + encodeURIComponent(args[i]);
        }
        if (callback) {
            url += '/iOSCallbackId=' + window.iOSCallbacks.add(callback);
        }
        window.location.href = url;
    };
    if (!window.iOSCallback) {
        window.iOSCallback = function () {};
    }
    if (!window.iOSFileControlComplete) {
        window.iOSFileControlComplete = function () {};
    }
    if (!window.iOSMessageBoxCallback) {
        window.iOSMessageBoxCallback = function () {};
    }
})();
