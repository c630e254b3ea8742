// Shared by the task pages (stand-in for the backend's template). The SDK puts window.offer in a page once it has
// loaded (JSBridge.injectJs): offer.<method>(param) asks Java through prompt() and returns its answer as a string.
function ready(show) {
    if (window.offer) {
        show(window.offer);
    } else {
        setTimeout(function () { ready(show); }, 50);
    }
}

function json(text, empty) {
    return text ? JSON.parse(text) : empty;
}

function text(id, value) {
    document.getElementById(id).textContent = value == null ? '' : value;
}

// The action of a task: its state's text, or its branch's action name, or "Start"
function action(task) {
    var lang = task.lang || {};
    if (task.taskState == 'COMPLETED' || task.taskState == 'CLOSE') return lang.complete;
    if (task.taskState == 'RUNNING') return lang.running;
    return task.taskBranch.actionName || lang.start;
}

function reward(task) {
    return task.showCoins === false ? '' : '+' + task.taskBranch.rewardsCount + ' ' + (task.taskBranch.rewardsName || '');
}

// One task shown in a slot (banner, native, interstitial, pop-up): its title, reward, description (or rule) and
// action; a tap runs it from the slot it is shown in
function single(data, showRule) {
    document.body.innerHTML = '<b id="title"></b> <span id="reward"></span><p id="desc"></p><button id="action"></button>';
    ready(function (offer) {
        var task = json(offer[data](''), null);
        if (!task) return;
        text('title', task.taskContent.title);
        text('reward', reward(task));
        text('desc', showRule ? task.taskBranch.rule : task.taskContent.sDesc);
        text('action', action(task));
        document.body.onclick = function () {
            offer.startExcuteTask(JSON.stringify({enterType: task.showLocationType}));
        };
    });
}
