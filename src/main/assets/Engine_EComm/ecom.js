// Product pages for Default.html and autoplay.html. The viewer passes Path (the hex of the
// absolute path of the album's Data.json), PgId, number and the buyer's Name, Email, Mobile, City
// and Country in hex. Data.json: {"Event":{"Orientation":"portrait"},"Pages":[{"Image":"Page_1.jpg",
// "Title":"...","Video":"clip.mp4","Link":"example.com"}]}, files beside Data.json.
// DgWeb, param, unhex, loadPage, link and playOn come from ../Album/album.js, loaded first.
function b64(text) {
  return btoa(unescape(encodeURIComponent(text))).replace(/=+$/, '');
}

function pageUrl(n, number) {
  var file = location.pathname.substring(location.pathname.lastIndexOf('/') + 1);
  return file + location.search.replace(/([?&]PgId=)[^&]*/, '$1' + n).replace(/([?&]number=)[^&]*/, '$1' + number);
}

function showProducts(autoplay) {
  var at = loadPage();
  if (!at) return;
  var folder = at.folder, page = at.page, n = at.n, count = at.count;
  var video = 'abhigna.html?video=' + b64(page.Video) + '&r=' + b64(pageUrl(n, n));
  localStorage.setItem('buy', JSON.stringify({image: folder + page.Image, title: page.Title || '', page: n,
      name: unhex(param('Name')), mobile: unhex(param('Mobile'))}));
  var links = '';
  if (n > 1) links += link(pageUrl(n - 1, ''), 'Previous');
  if (n < count) links += link(pageUrl(n + 1, ''), 'Next');
  if (page.Video) links += link(video, 'Play video');
  if (page.Link) links += link('knowmore.html?u=' + b64(page.Link), 'Know more');
  links += link('buynow.html?e=' + b64(unhex(param('Email'))), 'Buy now');
  links += link('close.html', 'Close');
  document.getElementById('page').innerHTML = '<img src="' + folder + page.Image + '"><p>' + (page.Title || '') +
      ' (' + n + ' / ' + count + ')</p><p>' + links + '</p>';
  if (DgWeb) DgWeb.getCompletionValues('Success');
  if (autoplay) playOn(folder, page, video, n, count);
}
