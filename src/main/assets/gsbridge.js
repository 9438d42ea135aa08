(function () {
  if (window.iOSCallbacks) { return; }
  var seq = 0, pending = {};
  // Answers to a command sent with a callback id.
  window.iOSCallbacks = {
    add: function (fn) { var id = 'cb' + (++seq); pending[id] = fn; return id; },
    run: function (id) {
      var fn = pending[id];
      delete pending[id];
      if (fn) { fn.apply(null, Array.prototype.slice.call(arguments, 1)); }
    }
  };
  function forward(name) {
    return function () {
      if (typeof window['on' + name] === 'function') { window['on' + name].apply(null, arguments); }
    };
  }
  // Answers to a command sent without a callback id go to the page's on<Name> handler.
  window.iOSCallback = forward('iOSCallback');
  window.iOSMessageBoxCallback = forward('iOSMessageBoxCallback');
  window.iOSFileControlComplete = forward('iOSFileControlComplete');
  window.iOSLocationCallback = forward('iOSLocationCallback');
  // gs.send('alert', ['Title', 'Message'], fn) navigates to gsexplorer://alert/Title/Message/callback=cb1
  window.gs = {
    send: function (command, args, fn) {
      var url = 'gsexplorer://' + command;
      for (var i = 0; i < (args || []).length; i++) { url += '/' + encodeURIComponent(args[i]); }
      if (fn) { url += '/callback=' + iOSCallbacks.add(fn); }
      window.location.href = url;
    }
  };
})();
