<!DOCTYPE html>
<html><head><meta charset="utf-8"></head><body>
<h3>More games</h3>
<ul>{apps}</ul>
<a href="adboost:close">Close</a>
</body></html>
