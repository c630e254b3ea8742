<!DOCTYPE html>
<html><head><meta charset="utf-8"></head><body>
<a href="adboost:0"><img src="{image}"><h3>{title}</h3><p>{sdesc}</p></a>
<a href="adboost:close">Close</a>
</body></html>
