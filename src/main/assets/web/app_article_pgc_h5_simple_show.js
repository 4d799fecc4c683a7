// The article page's script: a picture opens the app's image viewer at that picture, and the app
// hears when the page is laid out (through the page bridge HostApp, once the app has added it).
(function () {
  function withHost(call, tries) {
    if (window.HostApp) call(window.HostApp);
    else if (tries > 0) setTimeout(function () { withHost(call, tries - 1); }, 100);
  }
  var images = Array.prototype.slice.call(document.querySelectorAll('#content img'));
  var urls = images.map(function (img) { return img.src; });
  images.forEach(function (img, i) {
    img.onclick = function () {
      withHost(function (app) { app.doViewImage({ images: urls, default_position: i }); }, 0);
    };
  });
  withHost(function (app) { app.doArticleLoadSuccess(String(document.body.scrollHeight)); }, 50);
})();
