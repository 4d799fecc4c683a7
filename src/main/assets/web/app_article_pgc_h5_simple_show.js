// The article page's script: an order button (data-product-id) asks the app for the order form,
// and the loaded page tells the app so. Calls go to window.HostApp when the bridge injected it, else
// straight through the bridge's prompt message {"method", "types", "args"}.
(function () {
  function call(method, args) {
    if (window.HostApp && window.HostApp[method]) return window.HostApp[method].apply(null, args);
    var types = args.map(function (a) { return typeof a; });
    return prompt(JSON.stringify({ method: method, types: types, args: args }));
  }
  document.addEventListener('click', function (event) {
    var button = event.target.closest('[data-product-id]');
    if (button) call('doOrder', [button.getAttribute('data-product-id')]);
  });
  window.addEventListener('load', function () { call('doArticleLoadSuccess', ['loaded']); });
})();
