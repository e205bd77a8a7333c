// Album pages for view.html and autoplay.html. The viewer passes Path (the hex of the absolute
// path of the album's Data.json), PgId (page, from 1) and number (the page whose video was just
// handled). Data.json: {"Event":{"Orientation":"landscape"},"Pages":[{"Image":"Page_1.jpg",
// "Video":"clip.mp4","Link":"example.com","Phone":"0100000001"}]}, files beside Data.json.
// videos.json (written by the app beside it) lists the videos already on the device.
var DgWeb = window.DgAlbumXpressProWeb; // the app's interface: "Dg" + app_name + "Web"

function param(name) {
  var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
  return m ? decodeURIComponent(m[1]) : '';
}

function unhex(hex) {
  return decodeURIComponent(hex.replace(/(..)/g, '%$1'));
}

function readJson(url) {
  try {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', url, false);
    xhr.send(null);
    return JSON.parse(xhr.responseText);
  } catch (e) {
    return null;
  }
}

function pageUrl(n, number) {
  return location.href.replace(/([?&]PgId=)[^&]*/, '$1' + n).replace(/([?&]number=)[^&]*/, '$1' + number);
}

function link(href, text) {
  return '<a href="' + href + '">' + text + '</a> ';
}

// The page PgId (from 1, kept within the pages) of the Data.json that Path names, with the folder
// of its files; null, after telling the app "Error", when Data.json has no pages.
function loadPage() {
  var path = unhex(param('Path'));
  var data = readJson('file://' + encodeURI(path));
  if (!data || !data.Pages || !data.Pages.length) {
    if (DgWeb) DgWeb.getCompletionValues('Error');
    return null;
  }
  var count = data.Pages.length;
  var n = Math.min(Math.max(parseInt(param('PgId'), 10) || 1, 1), count);
  return {folder: 'file://' + encodeURI(path.substring(0, path.lastIndexOf('/') + 1)), page: data.Pages[n - 1], n: n, count: count};
}

function showAlbum(autoplay) {
  var at = loadPage();
  if (!at) return;
  var folder = at.folder, page = at.page, n = at.n, count = at.count;
  var video = 'abhigna.html?video=' + page.Video + '&page=' + n + '&number=' + n;
  var links = '';
  if (n > 1) links += link(pageUrl(n - 1, ''), 'Previous');
  if (n < count) links += link(pageUrl(n + 1, ''), 'Next');
  if (page.Video) links += link(video, 'Play video');
  if (page.Link) links += link('abhigna.html?linkdata=' + page.Link, 'Open link');
  if (page.Phone) links += link('abhigna.html?contactdata=' + page.Phone + '&page=' + n, 'Call');
  links += '<a href="#" onclick="DgWeb.getValues(\'back\',\'\',\'\',\'\',\'\',\'\',\'\',\'\',\'\',\'\');return false;">Close</a>';
  document.getElementById('page').innerHTML = '<img src="' + folder + page.Image + '"><p>' + n + ' / ' + count + '</p><p>' + links + '</p>';
  if (DgWeb) DgWeb.getCompletionValues('Success');
  if (autoplay) playOn(folder, page, video, n, count);
}

// The slide show: plays the page's video when the app lists it as on the device (once per page),
// else moves on to the next page, or closes after the last. pageUrl is the calling page's own.
function playOn(folder, page, video, n, count) {
  var videos = readJson(folder + 'videos.json') || {Videos: []};
  var onDevice = false;
  for (var i = 0; i < videos.Videos.length; i++) {
    if (videos.Videos[i].FileName == page.Video) onDevice = true;
  }
  if (onDevice && param('number') != String(n)) {
    location.href = video;
  } else {
    setTimeout(function () { location.href = n < count ? pageUrl(n + 1, '') : 'close.html'; }, 3000);
  }
}
