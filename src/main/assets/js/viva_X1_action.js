/* Page actions of new-format (x2) magazine pages: reading settings from the app and video control.
   The app calls these through loadUrl("javascript:...") and passes the initial settings in the page address:
   page.html?setFontSize#<code>&setViewMode#<0 day|1 night>&changeBackground<#color> */
var FONT_ZOOM = {1: 85, 9: 100, 2: 115, 7: 130, 8: 145, 3: 160};

function setFontSize(code) {
	var zoom = FONT_ZOOM[parseInt(code, 10)] || 115;
	document.body.style.fontSize = zoom + '%';
}

function changeBackground(color) {
	document.body.style.backgroundColor = color;
}

function setViewMode(mode) {
	document.body.style.color = (parseInt(mode, 10) == 1) ? '#bbbbbb' : '#333333';
}

function videos() {
	return document.getElementsByTagName('video');
}

function stopAllVideos() {
	var v = videos();
	for (var i = 0; i < v.length; i++) {
		v[i].pause();
	}
}

function switchVideo() {
	var v = videos();
	for (var i = 0; i < v.length; i++) {
		v[i].onclick = function() {
			if (window.Android && Android.v5_video) {
				this.pause();
				Android.v5_video(this.currentSrc || this.src, '', '');
			}
		};
	}
}

function viewToBack() {
	stopAllVideos();
}

function viewToFront() {
}

function videoIsPlaying() {
	var v = videos();
	for (var i = 0; i < v.length; i++) {
		if (!v[i].paused) {
			return true;
		}
	}
	return false;
}

window.addEventListener('load', function() {
	var args = decodeURIComponent(location.search + location.hash).replace(/^\?/, '').split('&');
	for (var i = 0; i < args.length; i++) {
		var a = args[i];
		if (a.indexOf('setFontSize#') == 0) {
			setFontSize(a.substring('setFontSize#'.length));
		} else if (a.indexOf('setViewMode#') == 0) {
			setViewMode(a.substring('setViewMode#'.length));
		} else if (a.indexOf('changeBackground') == 0) {
			changeBackground(a.substring('changeBackground'.length));
		}
	}
	switchVideo();
});
