// The exercise pages' script (student.html, teacher.html): every datum comes from the reader's
// JavaScript bridge "ixneren" (ReaderActivity.JsInteration) and is shown as it returns it.
var current, shownAt, currentClass;

function $(id) {
	return document.getElementById(id);
}

function show(id, s) {
	if ($(id)) $(id).textContent = s;
}

function add(parent, tag, s, onclick) {
	var e = parent.appendChild(document.createElement(tag));
	if (s) e.textContent = s;
	if (onclick) {
		e.className = 'link';
		e.onclick = onclick;
	}
	return e;
}

function pad(n, width) {
	n = String(n);
	while (n.length < (width || 2)) n = '0' + n;
	return n;
}

// yyyy-MM-dd HH:mm:ss.SSS, the form the bridge parses
function now() {
	var d = new Date();
	return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' + pad(d.getHours()) + ':'
			+ pad(d.getMinutes()) + ':' + pad(d.getSeconds()) + '.' + pad(d.getMilliseconds(), 3);
}

function start() {
	var user = JSON.parse(ixneren.getUserInfo());
	show('user', user.userName + (user.userType == 3 ? '（教师）' : '（学生）'));
	var chapters = JSON.parse(ixneren.getChapterListWke('{}'));
	if (!chapters.length) show('tree', '本书暂无习题');
	chapters.forEach(function (c) {
		var chapter = add(add($('tree'), 'ul'), 'li', c.chapterName);
		c.sList.forEach(function (s) {
			var section = add(add(chapter, 'ul'), 'li', s.name);
			s.cList.forEach(function (k) {
				var where = {chapter: c.chapterName, section: s.name, classIndex: k.name};
				var list = add(add(section, 'ul'), 'li', k.name, function () {
					stats(where);
				});
				var exercises = add(list, 'ul');
				k.eList.forEach(function (e) {
					add(exercises, 'li', '第' + e.name + '题', function (event) {
						event.stopPropagation();
						exercise(e.code, where);
					});
				});
			});
		});
	});
	if (user.lastChapterCode) stats({chapter: user.lastChapterCode, section: user.lastSection, classIndex: user.lastClassIndex});
}

function stats(where) {
	currentClass = where;
	var r = JSON.parse(ixneren.statsStudResult(JSON.stringify(where)));
	show('stats', where.classIndex + '：共' + r.totalNum + '题，答对' + r.rightNum + '题，答错' + r.errorNum + '题，未答' + r.notAnswerNum + '题');
}

function exercise(code, where) {
	stats(where);
	var json = ixneren.getExerciseWke(JSON.stringify({code: code}));
	$('exercise').style.display = json ? 'block' : 'none';
	if (!json) return;
	current = JSON.parse(json);
	show('title', current.title);
	show('rightAnswer', '答案：' + current.rightanswer);
	show('tips', [current.answerTips, current.studyTips].join(' '));
	$('attachments').innerHTML = '';
	current.attachments.forEach(function (a) {
		// the shelf keeps each file under files/ beside this page (NetworkUtils.getTextbookExerciseList)
		var path = a.filePath.substring(a.filePath.indexOf('/files/') + 1);
		if (/\.(png|jpe?g|gif|bmp)$/i.test(path)) add($('attachments'), 'img').src = path;
		else add($('attachments'), 'a', path).href = path;
	});
	reset(true);
	latest();
}

function latest() {
	var a = JSON.parse(ixneren.getLatestAnswerDtl(JSON.stringify({code: current.exerciseCode})));
	show('latest', a.userAnswer ? '最近一次答案：' + a.userAnswer + (a.isAnswerRight == 1 ? '（正确）' : '（错误）') + ' 用时' + a.usedTime + '秒' : '');
}

function submit() {
	var answer = $('answer').value.trim();
	if (!answer) return;
	var right = answer.toUpperCase() == String(current.rightanswer).toUpperCase() ? 1 : 0;
	ixneren.submitAnswer(JSON.stringify({exerciseCode: current.exerciseCode, userAnswer: answer, rightAnswer: current.rightanswer,
			isAnswerRight: right, startTime: shownAt, endTime: now()}));
	show('result', right ? '回答正确' : '回答错误，正确答案：' + current.rightanswer);
	latest();
	stats(currentClass);
}

function reset(opened) {
	if (!opened) ixneren.resetAnswerWke(JSON.stringify({code: current.exerciseCode}));
	if ($('answer')) $('answer').value = '';
	show('result', '');
	show('latest', '');
	shownAt = now();
}
